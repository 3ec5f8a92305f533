/*
 * Parses the record's string form as JSON and returns an empty JSONObject when that text does not
 * parse, so callers never get null.
 */
package com.qq.gdt.action.recorder.model;

import com.qq.gdt.action.buffer.BufferRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged event, stored as its JSON object.
 */
public class EventItem extends BufferRecord {

    public JSONObject toJson() {
        try {
            return new JSONObject(toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
