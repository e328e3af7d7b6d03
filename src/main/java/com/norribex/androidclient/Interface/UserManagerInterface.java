/*
 * Declares four user operations, each taking a URL string and returning an int: login with name
 * and password, updating a UserInfo, registering a UserRegister, and checking a name.
 */
package com.norribex.androidclient.Interface;

import com.norribex.androidclient.entity.UserInfo;
import com.norribex.androidclient.entity.UserRegister;

/**
 * @className UserManagerInterface
 */
public interface UserManagerInterface {
	public int userLogin(String url, String username, String password) ;
	public int updateUserInfo(String url,UserInfo ls) ;
	public int userRegister(String url,UserRegister ur);
	public int userCheckedByName(String url,String name) ;
}
