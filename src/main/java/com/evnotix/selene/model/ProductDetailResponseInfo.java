/*
 * Groups the product, its latest share posts and related products, the last as list rows rather
 * than full records. Any part that is never set stays null.
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * The product detail reply: the product, its latest share posts and related products.
 */
public class ProductDetailResponseInfo {
    private ProductDetailInfo product;
    private List<SharePostInfo> sharePosts;
    private List<ProductInfo2> relatedProducts;

    public ProductDetailInfo getProduct() {
        return product;
    }

    public List<SharePostInfo> getSharePosts() {
        return sharePosts;
    }

    public List<ProductInfo2> getRelatedProducts() {
        return relatedProducts;
    }
}
