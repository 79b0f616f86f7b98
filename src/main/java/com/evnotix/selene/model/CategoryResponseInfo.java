/*
 * Wraps the category list of a reply; the list stays null unless it is filled.
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * The category list.
 */
public class CategoryResponseInfo {
    private List<CategoryInfo> list;

    public List<CategoryInfo> getList() {
        return list;
    }
}
