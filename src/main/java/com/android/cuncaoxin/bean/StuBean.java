package com.android.cuncaoxin.bean;

/** One row of the student list: sum is the count of sign-ins, signame who signed the child in today. */
public class StuBean {

	private String name;
	private String signame;
	private String id;
	private String sum;
	private String photo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSigname() {
		return signame;
	}

	public void setSigname(String signame) {
		this.signame = signame;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
