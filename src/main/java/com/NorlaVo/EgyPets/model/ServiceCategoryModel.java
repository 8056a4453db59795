package com.NorlaVo.EgyPets.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A service category that the provider can tick at sign-up. Serializable because the list travels
 * in an intent.
 */
public class ServiceCategoryModel implements Serializable {

    private int id;
    private String name;
    private boolean checked;

    public ServiceCategoryModel(JSONObject model) throws JSONException {
        id = model.getInt("id");
        name = model.getString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
