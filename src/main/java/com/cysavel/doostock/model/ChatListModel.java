/*
 * Holds one chat message's five strings, set once through the constructor and never changed.
 */
package com.cysavel.doostock.model;

/**
 * One chat row as the chat adapters show it.
 */
public class ChatListModel {
    private String uid, color, date, name, comment;

    /**
     * Argument order is uid, color, date, name, comment; all are Strings, so a swap compiles
     * without complaint.
     */
    public ChatListModel(String uid, String color, String date, String name, String comment) {
        this.uid = uid;
        this.color = color;
        this.date = date;
        this.name = name;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }
}
