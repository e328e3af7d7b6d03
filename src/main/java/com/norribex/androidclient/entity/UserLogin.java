/*
 * A plain mutable holder; the setters accept any value, null included, and overwrite the empty
 * defaults.
 */
package com.norribex.androidclient.entity;

/**
 * The user who logs in: name and password, both empty until someone logs in.
 */
public class UserLogin {
	/**
	 * The tests read an empty name here as meaning that nobody is logged in.
	 */
	private String userName = "";
	private String password = "";

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
