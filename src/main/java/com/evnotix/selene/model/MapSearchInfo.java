/*
 * Holds two lists of ProductInfo2, products and aggs, readable only through getters; nothing here
 * sets them, so either may be null.
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * Products inside the map's bounds.
 */
public class MapSearchInfo {
    private List<ProductInfo2> products;
    private List<ProductInfo2> aggs;

    public List<ProductInfo2> getProducts() {
        return products;
    }

    public List<ProductInfo2> getAggs() {
        return aggs;
    }
}
