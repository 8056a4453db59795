package com.NorlaVo.EgyPets.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A banner: its image URL and the link it opens (null when it opens nothing). Serializable because
 * the list travels in an intent.
 */
public class AdsModel implements Serializable {

    private String image;
    private String link;

    public AdsModel(JSONObject model) throws JSONException {
        image = model.getString("image");
        link = model.isNull("link") ? null : model.getString("link");
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
