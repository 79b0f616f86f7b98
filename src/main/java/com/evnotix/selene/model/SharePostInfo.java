/*
 * Holds a share post with its author, text, photos, the users who praised it and its creation
 * time. Only clicked has a setter, so a praise is recorded by changing that flag in place.
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * A share post; clicked tells whether the current user praised it.
 */
public class SharePostInfo {
    private long id;
    private User author;
    private String content;
    private List<String> photos;
    private List<User> likeUsers;
    /**
     * Creation time is kept as the reply's text and is not parsed into a date.
     */
    private String createTime;
    private boolean clicked;

    public long getId() {
        return id;
    }

    public User getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public List<User> getLikeUsers() {
        return likeUsers;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
