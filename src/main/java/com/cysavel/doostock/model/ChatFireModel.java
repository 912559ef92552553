/*
 * Carries one chat message's five strings and flattens them into a map for writing to the
 * database.
 */
package com.cysavel.doostock.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A chat message as written to the database; ChatKeyModel reads the same keys back.
 */
public class ChatFireModel {
    private String uid, color, date, name, comment;

    public ChatFireModel(String uid, String color, String date, String name, String comment) {
        this.uid = uid;
        this.color = color;
        this.date = date;
        this.name = name;
        this.comment = comment;
    }

    /**
     * Keys are the field names, which anything reading the message back must match exactly.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("color", color);
        result.put("date", date);
        result.put("name", name);
        result.put("comment", comment);
        return result;
    }
}
