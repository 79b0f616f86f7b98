/*
 * Describes a paged list request: sort field and direction, start offset, page size and query
 * parameters. It also has a totalCount that ExtGridLoad.wrapExtGridLoad copies into the response.
 */
package com.evnotix.selene.json;

public class ExtGridPost {
	private String dir;
	private Integer limit;
	private Object queryPara;
	private String sort;
	private Integer start;
	private Long totalCount;
	/**
	 * Both flags start as true, so a new request asks for paging and a page count unless the
	 * caller turns them off. Every other field is null until set.
	 */
	private Boolean isCountPage = true;
	private Boolean isPage = true;

	public String getDir() {
		return dir;
	}

	public Boolean getIsCountPage() {
		return isCountPage;
	}

	public Boolean getIsPage() {
		return isPage;
	}

	public Integer getLimit() {
		return limit;
	}

	public Object getQueryPara() {
		return queryPara;
	}

	public String getSort() {
		return sort;
	}

	public Integer getStart() {
		return start;
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setIsCountPage(Boolean isCountPage) {
		this.isCountPage = isCountPage;
	}

	public void setIsPage(Boolean isPage) {
		this.isPage = isPage;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public void setQueryPara(Object queryPara) {
		this.queryPara = queryPara;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}
}
