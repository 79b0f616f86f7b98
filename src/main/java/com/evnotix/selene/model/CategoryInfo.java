/*
 * Holds a category's id and name, with getters only. It is Serializable, so it can be put into an
 * Intent or Bundle.
 */
package com.evnotix.selene.model;

import java.io.Serializable;

/**
 * A product category.
 */
public class CategoryInfo implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
