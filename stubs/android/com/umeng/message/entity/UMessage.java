package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Umeng push SDK's message: the app's payload in custom; getRaw gives the message
 * as the push service's JSON.
 */
public class UMessage {
    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }

    public JSONObject getRaw() {
        JSONObject raw = new JSONObject();
        try {
            raw.put("custom", custom);
        } catch (JSONException e) {
            // a String value is always accepted
        }
        return raw;
    }
}
