package com.deltadna.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for deltaDNA's EventBuilder: the parameters of one event.
 */
public class EventBuilder {
    final JSONObject params = new JSONObject();

    public EventBuilder addParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }
}
