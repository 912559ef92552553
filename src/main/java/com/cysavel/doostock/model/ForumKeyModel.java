package com.cysavel.doostock.model;

/**
 * A forum topic as read back from the database (the keys of ForumFireModel.toMap).
 */
public class ForumKeyModel {
    private String uid, color, date, name, forum, title, content;

    public ForumKeyModel() {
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
