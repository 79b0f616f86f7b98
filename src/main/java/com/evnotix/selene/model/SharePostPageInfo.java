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

	public void setList(List<SharePostInfo> list) {
		this.list = list;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
