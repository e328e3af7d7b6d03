/*
 * Sends user login, registration, name-check and profile-update requests to the server. Each
 * method builds an entity and converts it with UserManagers.toPortfolio into a protobuf Portfolio.
 * It posts the bytes through PublicServer.getPostData using the shared NetworkService.httpClient,
 * parses the reply Portfolio and returns the return value of its first quote. A failed flag check
 * or any caught exception leaves the result at 0.
 */
package com.norribex.androidclient.Impl;

import android.util.Log;

import com.norribex.androidclient.Interface.UserManagerInterface;
import com.norribex.androidclient.entity.UserCheckedByName;
import com.norribex.androidclient.entity.UserInfo;
import com.norribex.androidclient.entity.UserLogin;
import com.norribex.androidclient.entity.UserRegister;
import com.norribex.androidclient.services.NetworkService;
import com.norribex.protocolBuf.Datas.UserManager;
import com.norribex.protocolBuf.Datas.UserManagers;

import java.io.InputStream;

/**
 * 用户登录、注册相关
 */
public class UserManagerImpl implements UserManagerInterface {

    /**
     * Flags that userLogin and userRegister require; any other flag makes them return 0 without
     * sending a request.
     */
    private static final String PLD_USER_0130 = "PLD_USER_0130";
    private static final String PLD_USER_0102 = "PLD_USER_0102";
    private static final String PLD_USER_0100 = "PLD_USER_0100";

    /**
     * 用户用户登录信息
     * @param flag 操作的flag
     * @param userName 用户名
     * @param password 密码
     * @return 服务器返回值
     *
     */
    @Override
    public int userLogin(String flag, String userName, String password) {
        int num = 0;
        // Without PLD_USER_0100 no request is made and 0 is returned; 0 is also what a caught
        // network or parse exception leaves.
        if(flag != null && flag.equals(PLD_USER_0100)){
            try {
                UserLogin userLogin = new UserLogin();
                userLogin.setUserName(userName);
                userLogin.setPassword(password);

                UserManager.Portfolio p = null;
                PublicServer server = new PublicServer();
                p = UserManagers.toPortfolio(flag, userLogin);
                byte[] b = p.toByteArray(); // 利用protobuf将请求序列化
                InputStream input = server.getPostData(NetworkService.httpClient, flag, b);
                UserManager.Portfolio msg = UserManager.Portfolio.parseFrom(input);
                // Only the first quote of the reply is read, and its return value is cast to int.
                num =(int) msg.getQuote(0).getUserLogin().getReturnParams();
                System.out.println("=========================" + num);
                Log.e("服务器返回的结果", num + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * 用户注册信息
     * @param flag 操作的flag
     * @param user 注册的用户
     * @return 服务器返回值
     */
    @Override
    public int userRegister(String flag, UserRegister user) {
        int num = 0;
        if(flag != null && flag.equals(PLD_USER_0130)){
            try {
                // Only name, password and email are copied into the request, so other fields of
                // user are not sent.
                UserRegister userRegister = new UserRegister();
                userRegister.setUserName(user.getUserName());
                userRegister.setPassword(user.getPassword());
                userRegister.setEmail(user.getEmail());
                UserManager.Portfolio p = null;
                PublicServer server = new PublicServer();
                p = UserManagers.toPortfolio(flag, userRegister);
                byte[] b = p.toByteArray(); // 利用protobuf将请求序列化
                InputStream input = server.getPostData(NetworkService.httpClient, flag, b);
                UserManager.Portfolio msg = UserManager.Portfolio.parseFrom(input);
                num =(int) msg.getQuote(0).getUserRegister().getReturnParams();
                System.out.println("=========================" + num);
                Log.e("服务器返回的结果", num + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * 判断用户是否存在
     * @param flag 操作的flag
     * @param userName 用户名
     * @return 返回值数据
     */
    @Override
    public int userCheckedByName(String flag, String userName) {
        int num = 0;
        // Accepts any non-null flag, unlike login and register, which each check for one value.
        if(flag != null){
            try {
                UserCheckedByName user = new UserCheckedByName();
                user.setUserName(userName);
                UserManager.Portfolio p = null;
                PublicServer server = new PublicServer();
                p = UserManagers.toPortfolio(flag, user);
                byte[] b = p.toByteArray(); // 利用protobuf将请求序列化
                InputStream input = server.getPostData(NetworkService.httpClient, flag, b);
                UserManager.Portfolio msg = UserManager.Portfolio.parseFrom(input);
                num =(int) msg.getQuote(0).getUserCheckedByName().getReturnParams();
                System.out.println("=========================" + num);
                Log.e("服务器返回的结果", num + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * 修改用户信息
     * @param flag 操作的flag
     * @param userinfo 用户信息
     * @return 返回值数据
     */
    @Override
    public int updateUserInfo(String flag, UserInfo userinfo) {
        int num = 0;
        // The given userinfo is sent as is; a null userinfo or flag returns 0 without a request.
        if(userinfo != null && flag != null){
            try {
                UserManager.Portfolio p = null;
                PublicServer server = new PublicServer();
                p = UserManagers.toPortfolio(flag, userinfo);
                byte[] b = p.toByteArray(); // 利用protobuf将请求序列化
                InputStream input = server.getPostData(NetworkService.httpClient, flag, b);
                UserManager.Portfolio msg = UserManager.Portfolio.parseFrom(input);
                num =(int) msg.getQuote(0).getUserInfo().getReturnParams();
                System.out.println("=========================" + num);
                Log.e("服务器返回的结果", num + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }
}
