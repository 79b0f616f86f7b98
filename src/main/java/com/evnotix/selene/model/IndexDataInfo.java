/*
 * Holds one home feed page in three lists. The leading rows and the products share the row type,
 * whose type field tells products from banners, while topics use their own type.
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * One page of the home feed: leading rows, topics and products.
 */
public class IndexDataInfo {
    private List<IndexProductInfo> list;
    private List<TopicInfo> topics;
    private List<IndexProductInfo> products;

    public List<IndexProductInfo> getList() {
        return list;
    }

    public List<TopicInfo> getTopics() {
        return topics;
    }

    public List<IndexProductInfo> getProducts() {
        return products;
    }
}
