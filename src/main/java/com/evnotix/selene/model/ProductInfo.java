/*
 * Minimal product row for the favourites list: id, area, name, subhead and one photo. It has
 * getters only, unlike the richer row type used by the other lists.
 */
package com.evnotix.selene.model;

/**
 * A favourite product row.
 */
public class ProductInfo {
    private long id;
    private String area;
    private String name;
    private String subhead;
    private String photo;

    public long getId() {
        return id;
    }

    public String getArea() {
        return area;
    }

    public String getName() {
        return name;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getPhoto() {
        return photo;
    }
}
