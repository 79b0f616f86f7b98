/*
 * Holds one page of share posts plus the total page count, which tells whether more pages remain.
 */
package com.evnotix.selene.model;

import java.util.List;

/**
 * One page of share posts.
 */
public class SharePostPageInfo {
    private List<SharePostInfo> list;
    private int totalPage;

    public List<SharePostInfo> getList() {
        return list;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
