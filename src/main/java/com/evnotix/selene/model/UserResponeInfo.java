/*
 * Wraps a single User in a mutable holder; user is null until set.
 */
package com.evnotix.selene.model;

public class UserResponeInfo {
    private User user;

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
