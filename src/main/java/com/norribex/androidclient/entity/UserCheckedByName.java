/*
 * Holds one account name with no checks; the name stays null until setUserName is called.
 */
package com.norribex.androidclient.entity;

/**
 * The account name whose existence is asked.
 */
public class UserCheckedByName {
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
