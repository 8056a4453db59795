package com.NorlaVo.EgyPets.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A spinner entry (city, region, category, animal type or a fixed choice): an id and a name.
 */
public class generalModel {

    private int id;
    private String name;

    public generalModel(JSONObject model) throws JSONException {
        this(model.getInt("id"), model.getString("name"));
    }

    public generalModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
