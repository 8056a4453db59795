package com.NorlaVo.EgyPets.model;

/**
 * The signed-in user as the backend sends it; Gson fills the fields by their JSON key names.
 */
public class UserModel {

    private int id;
    private String name;
    private String email;
    private String phone;
    private String image;
    private String api_token;
    private boolean has_password;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    // null when nobody is signed in
    public String getApiToken() {
        return api_token;
    }

    public boolean isHas_password() {
        return has_password;
    }

    public void setHas_password(boolean has_password) {
        this.has_password = has_password;
    }
}
