/*
 * Holds one page of favourite products with the total page count, which tells a caller whether
 * more pages remain.
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * One page of favourites.
 */
public class CollectPageInfo {
    private List<ProductInfo> list;
    private int totalPage;

    public List<ProductInfo> getList() {
        return list;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
