package com.evnotix.selene.model;

/**
 * A topic banner of the home feed.
 */
public class TopicInfo {
	private long id;
	private String title;
	private String subhead;
	private String picture;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getPicture() {
		return picture;
	}
}
