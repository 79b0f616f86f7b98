/*
 * Holds one page of list results: the items plus paging counters (limit, page numbers, offset,
 * totals). The shown code reads only list and totalCount. The static wrappers build an instance
 * from a collection, and ExtGridLoadBuilder fills one from parsed JSON.
 */
package com.evnotix.selene.json;

import java.util.Collection;

public class ExtGridLoad {
	private Collection<?> list;
	private Long totalCount;
	private int limit;
	private int nextPage;
	private int offse;
	private int pageNo;
	private int prePage;
	private int totalPage;

	public int getLimit() {
		return limit;
	}

	public Collection<?> getList() {
		return list;
	}

	public int getNextPage() {
		return nextPage;
	}

	public int getOffse() {
		return offse;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPrePage() {
		return prePage;
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setList(Collection<?> list) {
		this.list = list;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public void setOffse(int offse) {
		this.offse = offse;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPrePage(int prePage) {
		this.prePage = prePage;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Only the list is set here. totalCount stays null and every int counter stays 0.
	 */
	public static ExtGridLoad wrapExtGridLoad(Collection<?> list) {
		ExtGridLoad result = new ExtGridLoad();
		result.setList(list);
		return result;
	}

	public static ExtGridLoad wrapExtGridLoad(Collection<?> list,
			ExtGridPost post) {
		ExtGridLoad result = new ExtGridLoad();
		result.setTotalCount(post.getTotalCount());
		result.setList(list);
		return result;
	}

}
