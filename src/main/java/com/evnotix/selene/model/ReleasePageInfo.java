/*
 * Holds one page of the user's own products as list rows, with the total page count used for
 * paging.
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * One page of my products.
 */
public class ReleasePageInfo {
    private List<ProductInfo2> list;
    private int totalPage;

    public List<ProductInfo2> getList() {
        return list;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
