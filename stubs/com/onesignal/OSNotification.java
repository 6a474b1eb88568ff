// Stand-in for com.onesignal.OSNotification (OneSignal push SDK, not available): a received
// notification and its additional data. No notification arrives here, so none is made.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {

    final JSONObject additionalData;

    OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }

    public OSMutableNotification mutableCopy() {
        return new OSMutableNotification(this);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("additionalData", additionalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
