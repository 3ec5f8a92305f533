/*
 * The argument constructor builds and stores the JSON body; the empty one serves loading, which
 * sets the bytes later. Getters parse the body once through json and keep the result.
 */
package com.qq.gdt.action.recorder.model;

import com.qq.gdt.action.buffer.BufferRecord;
import com.qq.gdt.action.buffer.RecordBytes;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A logged action, stored as the JSON {"actionType", "uniqActionId", "session_id", "params"}.
 * Two items are equal when they have the same uniqActionId.
 */
public class ActionItem extends BufferRecord {

    private JSONObject json;

    public ActionItem() {
    }

    public ActionItem(String actionType, JSONObject params, String sessionId) {
        JSONObject body = new JSONObject();
        try {
            // A fresh random uniqActionId per item is what equals compares.
            body.put("actionType", actionType)
                    .put("uniqActionId", UUID.randomUUID().toString())
                    .put("session_id", sessionId)
                    .putOpt("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Bytes are all that is stored; the JSON object is rebuilt from them on first use.
        setBytes(new RecordBytes(body.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private JSONObject json() {
        if (json == null) {
            try {
                json = new JSONObject(toString());
            } catch (JSONException e) {
                // A body that does not parse gives an empty object, so the getters return empty
                // strings rather than throw.
                json = new JSONObject();
            }
        }
        return json;
    }

    public String getActionType() {
        return json().optString("actionType");
    }

    public String getUniqActionId() {
        return json().optString("uniqActionId");
    }

    public String getSessionId() {
        return json().optString("session_id");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActionItem && getUniqActionId().equals(((ActionItem) o).getUniqActionId());
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal items share a hash.
        return getUniqActionId().hashCode();
    }
}
