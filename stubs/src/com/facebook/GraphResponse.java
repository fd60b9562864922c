// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a Graph answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mObject;

    public GraphResponse(JSONObject object) {
        mObject = object;
    }

    public JSONObject getJSONObject() {
        return mObject;
    }
}
