/*
 * Holds one handedness value and serializes it as a one-key JSON object, e.g. handedness 1 gives
 * {"handedness":1}.
 */
package com.beltetec.glasses.servicesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NRUserProfile {
    public int handedness;

    public NRUserProfile(int handLeft) {
        handedness = handLeft;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("handedness", handedness);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
