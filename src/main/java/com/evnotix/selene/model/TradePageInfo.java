/*
 * Holds one page of trade records together with its paging counters, as a mutable bean with
 * pass-through getters and setters. Nothing here computes the counters or checks them against each
 * other or against the size of the list.
 */
package com.evnotix.selene.model;

import java.io.Serializable;
import java.util.List;

public class TradePageInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The list reference is stored and returned as given, so the caller and this object share one
	 * list. It is null until set.
	 */
	private List<TradeInfo> list;
    private int nextPage;
    private int pageNo;
    private int prePage;
    private int totalCount;
    private int totalPage;

    public List<TradeInfo> getList() {
        return this.list;
    }

    public int getNextPage() {
        return this.nextPage;
    }

    public int getPageNo() {
        return this.pageNo;
    }

    public int getPrePage() {
        return this.prePage;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public int getTotalPage() {
        return this.totalPage;
    }

    public void setList(List<TradeInfo> list) {
        this.list = list;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPrePage(int prePage) {
        this.prePage = prePage;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
