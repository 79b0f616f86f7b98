/*
 * Describes a topic banner: id, title, subhead and picture uri, with getters only. The same four
 * fields appear as the banner fields of a home feed row.
 */
package com.evnotix.selene.model;

/**
 * A topic banner of the home feed.
 */
public class TopicInfo {
    private long id;
    private String title;
    private String subhead;
    private String picture;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getPicture() {
        return picture;
    }
}
