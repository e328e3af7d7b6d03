/*
 * A plain holder filled before a registration call; App.cloudWithAnn sets all three fields.
 * Nothing is checked here, and each field stays null until it is set.
 */
package com.norribex.androidclient.entity;

/**
 * A new account: name, password and e-mail.
 */
public class UserRegister {
	private String userName;
	private String password;
	private String email;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
