/*
 * Carries one forum topic's seven strings and flattens them into a map for writing to the
 * database.
 */
package com.cysavel.doostock.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A forum topic as written to the database; ForumKeyModel reads the same keys back.
 */
public class ForumFireModel {
    private String uid, color, date, name, forum, title, content;

    public ForumFireModel(String uid, String color, String date, String name, String forum, String title, String content) {
        this.uid = uid;
        this.color = color;
        this.date = date;
        this.name = name;
        this.forum = forum;
        this.title = title;
        this.content = content;
    }

    /**
     * Each key equals its field name; forum, title and content are written beside the author's
     * uid, color, date and name.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("color", color);
        result.put("date", date);
        result.put("name", name);
        result.put("forum", forum);
        result.put("title", title);
        result.put("content", content);
        return result;
    }
}
