package com.NorlaVo.EgyPets.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filter chip (animal type or category): id, name, colour (null when the server has none) and
 * whether it is selected.
 */
public class FilterModel {

    private int id;
    private String name;
    private String color;
    private boolean selected;

    public FilterModel(JSONObject model, boolean selected) throws JSONException {
        this(model.getInt("id"), model.getString("name"), model.isNull("color") ? null : model.getString("color"), selected);
    }

    public FilterModel(int id, String name, String color, boolean selected) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
