/*
 * Nests the result rows one level down, under products, so callers reach them through
 * getProducts().getList().
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * One page of search results.
 */
public class SearchResponseInfo {
    private ProductPage products;

    public ProductPage getProducts() {
        return products;
    }

    public static class ProductPage {
        private List<IndexProductInfo> list;

        public List<IndexProductInfo> getList() {
            return list;
        }
    }
}
