package com.android.cuncaoxin.bean;

/** One knowledge item: a question and its answer. */
public class KnowdgeBean {

	private String title;
	private String content;
	private String id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
