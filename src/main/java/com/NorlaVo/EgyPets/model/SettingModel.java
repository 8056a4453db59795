/*
 * Builds a settings holder from one JSON object. The constructor first stores the whole object as
 * text, then copies the about, terms, privacy, phone, facebook, instagram, email and whatsapp keys
 * into string fields through their setters. The getters and setters only read and write those
 * fields. Any exception thrown while reading is printed and swallowed, so fields set before the
 * failing key keep their values and the fields after it stay null.
 */
package com.NorlaVo.EgyPets.model;

import org.json.JSONObject;

public class SettingModel {

    private String ContactUs;
    private String Facebook;
    private String Instgram;
    private String About;
    private String Model;
    private String Privacy;
    private String Terms;
    private String Email;

    public String getWhats() {
        return Whats;
    }

    public void setWhats(String whats) {
        Whats = whats;
    }

    private String Whats;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getTerms() {
        return Terms;
    }

    public void setTerms(String terms) {
        Terms = terms;
    }

    public String getPrivacy() {
        return Privacy;
    }

    public void setPrivacy(String privacy) {
        Privacy = privacy;
    }

    public String getModel() {
        return Model;
    }

    public SettingModel(JSONObject model) {
        try {
            // The raw JSON text is stored first, so it is kept even if a later key read throws.
            setModel(model.toString());

            // Only about, terms and privacy are checked with isNull, so a JSON null there becomes
            // an empty string instead of being read.
            setAbout(!model.isNull("about") && model.has("about") ? model.getString("about") : "");
            setTerms(!model.isNull("terms") && model.has("terms") ? model.getString("terms") : "");
            setPrivacy(!model.isNull("privacy") && model.has("privacy") ? model.getString("privacy") : "");

            // The remaining keys are checked for presence only, and a missing key gives an empty
            // string. The phone value is stored as ContactUs.
            setContactUs(model.has("phone") ? model.getString("phone") : "");
            setFacebook(model.has("facebook") ? model.getString("facebook") : "");
            setInstgram(model.has("instagram") ? model.getString("instagram") : "");
            setEmail(model.has("email") ? model.getString("email") : "");
            setWhats(model.has("whatsapp") ? model.getString("whatsapp") : "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getAbout() {
        return About;
    }

    public void setAbout(String about) {
        About = about;
    }

    public String getContactUs() {
        return ContactUs;
    }

    public void setContactUs(String contactUs) {
        ContactUs = contactUs;
    }

    public String getFacebook() {
        return Facebook;
    }

    public void setFacebook(String facebook) {
        Facebook = facebook;
    }

    public String getInstgram() {
        return Instgram;
    }

    public void setInstgram(String instgram) {
        Instgram = instgram;
    }
}
