/*
 * Holds one forum topic's seven strings, set once by the constructor and read through getters.
 */
package com.cysavel.doostock.model;

/**
 * One forum topic as the forum list shows it; forum is the topic's own key.
 */
public class ForumListModel {
    private String uid, color, date, name, forum, title, content;

    /**
     * All seven parameters are Strings, so the order uid, color, date, name, forum, title, content
     * is not checked by the compiler.
     */
    public ForumListModel(String uid, String color, String date, String name, String forum, String title, String content) {
        this.uid = uid;
        this.color = color;
        this.date = date;
        this.name = name;
        this.forum = forum;
        this.title = title;
        this.content = content;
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

    public String getForum() {
        return forum;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
