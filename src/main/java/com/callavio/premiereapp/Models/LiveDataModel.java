/*
 * Serializable entry of user name, time and message. It is built either from three strings or from
 * a JSONObject.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDataModel implements Serializable {
    public String time;
    public String user_name;
    public String message;

    public LiveDataModel(String user_name, String time, String message) {
        this.user_name = user_name;
        this.time = time;
        this.message = message;
    }

    /**
     * getString throws JSONException for a missing key, and the catch only prints it. Fields read
     * before the failing key keep their values and later ones stay null. For example, a missing
     * "time" leaves user_name set and both time and message null.
     */
    public LiveDataModel(JSONObject object) {
        try {
            this.user_name = object.getString("user_name");
            this.time = object.getString("time");
            this.message = object.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
