/*
 * Collects a user's profile answers and turns them into request parameters. setParams appends each
 * filled answer to a NameValuePair list under its parameter key. The form answers travel as one
 * JSON string that setForm builds with Gson. All values are strings, and no format checks happen
 * here.
 */
package com.garvatec.core.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EMTUserProfile {

    private String age;
    private String carrier;
    private String device;
    private String email;
    private String gender;
    private String planType;
    private String income;
    private String pw;
    private String zip;
    private String employScreen;
    private String employStatus;
    private String hispanic;
    private String race;
    private String birthYear;
    /**
     * Holds JSON text of a form, or any string passed to setForm(String); both setForm overloads
     * write this field, so the last call wins.
     */
    private String form;

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getZip() {
        return zip;
    }

    public String getPlanType() { return planType; }

    public String getIncome() {
        return income;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getEmployScreen() {
        return employScreen;
    }

    public String getEmployStatus() {
        return employStatus;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public String getEmail() {
        return email;
    }

    public String getPw() {
        return pw;
    }

    public String getDevice() {
        return device;
    }

    public String getRace() { return race; }

    public String getHispanic() {
        return hispanic;
    }

    public void setBirthYear(String aBirthYear) { birthYear = aBirthYear; }

    public String getForm() {
        return form;
    }

    /**
     * Serializes the whole EMTForm with a default Gson on each call; the stored text is what
     * setParams sends as profile_form.
     */
    public void setForm(EMTForm emtForm) {
        Gson gson = new Gson();
        form = gson.toJson(emtForm);
    }

    /**
     * Appends to params and never clears it, so calling twice adds every key twice; a null list or
     * profile leaves everything unchanged. Keys are parameter names rather than field names: zip
     * goes out as home_zip_code, hispanic as is_hispanic and form as profile_form.
     */
    public static void setParams(List<NameValuePair> params, EMTUserProfile userProfile, boolean isCarrierAlreadyAdded) {
        if (params == null || userProfile == null)
            return;

        // Null or empty answers are skipped, so the list gains only filled fields, in the order of
        // these checks.
        if(!TextUtils.isEmpty(userProfile.getAge())) {
            params.add(new BasicNameValuePair("age", userProfile.getAge()));
        }
        if(!TextUtils.isEmpty(userProfile.getGender())) {
            params.add(new BasicNameValuePair("gender", userProfile.getGender()));
        }
        if(!TextUtils.isEmpty(userProfile.getZip())) {
            params.add(new BasicNameValuePair("home_zip_code", userProfile.getZip()));
        }
        if(!TextUtils.isEmpty(userProfile.getPlanType())) {
            params.add(new BasicNameValuePair("plan_type", userProfile.getPlanType()));
        }
        if(!TextUtils.isEmpty(userProfile.getIncome())) {
            params.add(new BasicNameValuePair("income", userProfile.getIncome()));
        }
        // Carrier is the only value added without an emptiness check, so it is added even when
        // empty; pass isCarrierAlreadyAdded as true when the list already holds
        // selected_operator_name, to avoid a second entry.
        if(!isCarrierAlreadyAdded)
            params.add(new BasicNameValuePair("selected_operator_name", userProfile.getCarrier()));

        if(!TextUtils.isEmpty(userProfile.getEmployScreen())) {
            params.add(new BasicNameValuePair("employScreen", userProfile.getEmployScreen()));
        }
        if(!TextUtils.isEmpty(userProfile.getEmployStatus())) {
            params.add(new BasicNameValuePair("employStatus", userProfile.getEmployStatus()));
        }
        if(!TextUtils.isEmpty(userProfile.getBirthYear())) {
            params.add(new BasicNameValuePair("birthYear", userProfile.getBirthYear()));
        }
        if(!TextUtils.isEmpty(userProfile.getEmail())) {
            params.add(new BasicNameValuePair("email", userProfile.getEmail()));
        }
        if(!TextUtils.isEmpty(userProfile.getPw())) {
            params.add(new BasicNameValuePair("pw", userProfile.getPw()));
        }
        if(!TextUtils.isEmpty(userProfile.getDevice())) {
            params.add(new BasicNameValuePair("device", userProfile.getDevice()));
        }
        if(!TextUtils.isEmpty(userProfile.getRace())) {
            params.add(new BasicNameValuePair("race", userProfile.getRace()));
        }
        if(!TextUtils.isEmpty(userProfile.getHispanic())) {
            params.add(new BasicNameValuePair("is_hispanic", userProfile.getHispanic()));
        }
        if(!TextUtils.isEmpty(userProfile.getForm())) {
            params.add(new BasicNameValuePair("profile_form", userProfile.getForm()));
        }
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmployScreen(String employScreen) {
        this.employScreen = employScreen;
    }

    public void setEmployStatus(String employStatus) {
        this.employStatus = employStatus;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHispanic(String hispanic) {
        this.hispanic = hispanic;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String toString() {
        // Leaves out race, hispanic and form.
        return "EMUserProfile{" +
                "age='" + age + '\'' +
                ", gender='" + gender + '\'' +
                ", zip='" + zip + '\'' +
                ", planType='" + planType + '\'' +
                ", income='" + income + '\'' +
                ", carrier='" + carrier + '\'' +
                ", employScreen='" + employScreen + '\'' +
                ", employStatus='" + employStatus + '\'' +
                ", birthYear='" + birthYear + '\'' +
                ", email='" + email + '\'' +
                ", pw='" + pw + '\'' +
                ", device='" + device + '\'' +
                '}';
    }

}
