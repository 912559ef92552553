package com.cysavel.doostock.model;

/**
 * A chat message as read back from the database (the keys of ChatFireModel.toMap).
 */
public class ChatKeyModel {
    private String uid, color, date, name, comment;

    public ChatKeyModel() {
    }

    public String getUid() {
        return uid;
    }

    public String getColor() {
        return color;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}
