/*
 * A mutable profile bean that CloudTest passes to UserManagerImpl.updateUserInfo. All ten fields
 * are strings, numbers included: CloudTest sets height "170" and score "0" as text. Nothing is
 * validated, and any field that is never set stays null.
 */
package com.norribex.androidclient.entity;

/**
 * A user's profile.
 */
public class UserInfo {
	/**
	 * The name selects the account to update; CloudTest gets 0 back when the name is unknown.
	 */
	private String userName;
	/**
	 * The password travels with the profile, so an update through this object changes it.
	 * CloudTest then logs in with the new password and gets 1.
	 */
	private String userPassword;
	private String userEmail;
	private String userBirthday;
	private String userAddress;
	private String userHeight;
	private String userWeight;
	private String userScore;
	private String userHeadImg;
	private String userRealName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getUserHeight() {
		return userHeight;
	}

	public void setUserHeight(String userHeight) {
		this.userHeight = userHeight;
	}

	public String getUserWeight() {
		return userWeight;
	}

	public void setUserWeight(String userWeight) {
		this.userWeight = userWeight;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}

	public String getUserHeadImg() {
		return userHeadImg;
	}

	public void setUserHeadImg(String userHeadImg) {
		this.userHeadImg = userHeadImg;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}
}
