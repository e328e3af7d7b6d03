/*
 * Converts user operations (login, registration, lookup by name and profile info) between local
 * entity classes and UserManager Portfolio/Quote messages. An instance holds a decoded quote as
 * its message head plus one of four message parts. Each toPortfolio overload is chosen by the
 * static type of its second argument; it builds one part, wraps it in a Quote with the head and
 * returns a one-quote Portfolio. The form*Quote readers copy the head and only their own part into
 * a new instance, and the from* methods apply one reader to every quote in a Portfolio. Only the
 * UserInfo path replaces null strings, through FormatUserInfo.
 */
package com.norribex.protocolBuf.Datas;

import com.norribex.androidclient.entity.UserCheckedByName;
import com.norribex.androidclient.entity.UserInfo;
import com.norribex.androidclient.entity.UserLogin;
import com.norribex.androidclient.entity.UserRegister;

/**
 * 解析用户操作的返回信息
 *
 * @see UserManager
 */
public class UserManagers {

    /**
     * 用户的信息选项
     */
    private String msgHead;

    /**
     * 登陆用户的具体信息
     */
    private UserManager.Quote.UserLogin userLogin;

    /**
     * 注册信息的具体数据
     */
    private UserManager.Quote.UserRegister userRegister;

    /**
     * 检查用户的具体数据
     */
    private UserManager.Quote.UserCheckedByName userCheckedByName;

    /**
     * 获取用户信息的具体数据
     */
    private UserManager.Quote.UserInfo userInfo;

    public UserManager.Quote.UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserManager.Quote.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getMsgHead() {
        return msgHead;
    }

    public void setMsgHead(String msgHeader) {
        this.msgHead = msgHeader;
    }

    public UserManager.Quote.UserLogin getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(UserManager.Quote.UserLogin userLogin) {
        this.userLogin = userLogin;
    }

    public UserManager.Quote.UserRegister getUserRegister() {
        return userRegister;
    }

    public void setUserRegister(UserManager.Quote.UserRegister userRegister) {
        this.userRegister = userRegister;
    }

    public UserManager.Quote.UserCheckedByName getUserCheckedByName() {
        return userCheckedByName;
    }

    public void setUserCheckedByName(UserManager.Quote.UserCheckedByName userCheckedByName) {
        this.userCheckedByName = userCheckedByName;
    }


    /**
     * 组合登陆数据的结构
     */
    public static UserManager.Portfolio toPortfolio(String msgHead, UserLogin u) {
        // Only name and password are sent, taken from the entity as they are, with no null
        // replacement, unlike the UserInfo overload.
        UserManager.Quote.UserLogin login = UserManager.Quote.UserLogin
                .newBuilder().setUserName(u.getUserName())
                .setPassword(u.getPassword()).build();
        // Every toPortfolio overload adds exactly one quote, so a from* reader on such a Portfolio
        // yields a one-element array.
        UserManager.Quote quote = UserManager.Quote.newBuilder()
                .setMsgHead(msgHead).setUserLogin(login).build();
        return UserManager.Portfolio.newBuilder().addQuote(quote).build();
    }

    /**
     * 获取登陆对象中的数据
     */
    public static UserManagers formLoginQuote(UserManager.Quote quote) {
        // The result carries only msgHead and the login part; register, check and info stay null,
        // so the reader must match the kind of quote.
        UserManagers userManager = new UserManagers();
        userManager.setMsgHead(quote.getMsgHead());
        userManager.setUserLogin(quote.getUserLogin());
        return userManager;
    }

    /**
     * 获取登陆对集合
     */
    public static UserManagers[] fromLoginPortfolio(
            UserManager.Portfolio p) {
        // The array length equals the quote count and the order follows the Portfolio. Every quote
        // is read as a login, whatever part it actually carries.
        UserManagers[] users = new UserManagers[p.getQuoteCount()];
        for (int i = 0; i < users.length; i++) {
            users[i] = formLoginQuote(p.getQuote(i));
        }
        return users;
    }


    /**
     * 组合注册数据的结构
     */
    public static UserManager.Portfolio toPortfolio(String msghead,
                                                    UserRegister register) {
        // Name, password and email are copied from the entity without null replacement.
        UserManager.Quote.UserRegister userregister = UserManager.Quote.UserRegister
                .newBuilder().setUserName(register.getUserName())
                .setPassword(register.getPassword())
                .setEmail(register.getEmail()).build();
        UserManager.Quote quote = UserManager.Quote.newBuilder()
                .setMsgHead(msghead).setUserRegister(userregister).build();
        return UserManager.Portfolio.newBuilder().addQuote(quote).build();
    }

    /**
     * 获取注册的具体数据
     */
    public static UserManagers formRegisterQuote(
            UserManager.Quote quote) {
        // Only the register part is copied; the login, check and info fields of the result remain
        // null.
        UserManagers users = new UserManagers();
        users.setMsgHead(quote.getMsgHead());
        users.setUserRegister(quote.getUserRegister());
        return users;
    }

    /**
     * 获取注册的信息存储
     */
    public static UserManagers[] fromRegisterQuote(
            UserManager.Portfolio p) {
        // Each quote is read as a registration, in Portfolio order, and an empty Portfolio gives
        // an empty array.
        UserManagers[] users = new UserManagers[p.getQuoteCount()];
        for (int i = 0; i < users.length; i++) {
            users[i] = formRegisterQuote(p.getQuote(i));
        }
        return users;
    }

    /**
     * 组合检索用户的对象
     */
    public static UserManager.Portfolio toPortfolio(String msghead,
                                                    UserCheckedByName u) {
        // Only the user name is sent, so the lookup quote carries nothing besides it and the head.
        UserManager.Quote.UserCheckedByName check = UserManager.Quote.UserCheckedByName
                .newBuilder().setUserName(u.getUserName()).build();
        UserManager.Quote quote = UserManager.Quote.newBuilder()
                .setMsgHead(msghead).setUserCheckedByName(check).build();
        return UserManager.Portfolio.newBuilder().addQuote(quote).build();
    }

    /**
     * 检索用户的数据
     */
    public static UserManagers formCheckNameQuote(
            UserManager.Quote quote) {
        // Only the check part is copied; the login, register and info fields stay null.
        UserManagers users = new UserManagers();
        users.setMsgHead(quote.getMsgHead());
        users.setUserCheckedByName(quote.getUserCheckedByName());
        return users;
    }

    /**
     * 检索用户的数据存储
     */
    public static UserManagers[] fromCheckNameQuote(
            UserManager.Portfolio p) {
        // Same mapping as fromLoginPortfolio, except that every quote is read through
        // formCheckNameQuote.
        UserManagers[] users = new UserManagers[p.getQuoteCount()];
        for (int i = 0; i < users.length; i++) {
            users[i] = formCheckNameQuote(p.getQuote(i));
        }
        return users;
    }

    /**
     * 组合用户信息的对象
     */
    public static UserManager.Portfolio toPortfolio(String msgHead, UserInfo userInfo) {
        // This overload copies through FormatUserInfo first, which turns unset fields into "",
        // since the builder's setters reject null.
        UserInfo user = FormatUserInfo(userInfo);
        // All ten profile fields come from the normalized copy, so each setter receives either the
        // stored value or "", height, weight and score included.
        UserManager.Quote.UserInfo quoteUser = UserManager.Quote.UserInfo
                .newBuilder().setUserName(user.getUserName())
                .setUserPassword(user.getUserPassword())
                .setUserEmail(user.getUserEmail())
                .setUserBirthday(user.getUserBirthday())
                .setUserAddress(user.getUserAddress())
                .setUserHeight(user.getUserHeight())
                .setUserWeight(user.getUserWeight())
                .setUserScore(user.getUserScore())
                .setUserHeadImg(user.getUserHeadImg())
                .setUserRealName(user.getUserRealName())
                .build();
        // The info part shares the Quote with the head, as in the other overloads.
        UserManager.Quote quote = UserManager.Quote.newBuilder()
                .setMsgHead(msgHead).setUserInfo(quoteUser).build();
        return UserManager.Portfolio.newBuilder().addQuote(quote).build();

    }

    /**
     * 获取用户信息的数据
     */
    public static UserManagers formUserInfoQuote(
            UserManager.Quote quote) {
        // Copies only the head and the info part; login, register and check stay null on the
        // result.
        UserManagers userManager = new UserManagers();
        userManager.setMsgHead(quote.getMsgHead());
        userManager.setUserInfo(quote.getUserInfo());
        return userManager;
    }

    /**
     * 转化用户信息的对象
     */
    public static UserInfo FormatUserInfo(UserInfo user) {
        // Copies field by field into a new UserInfo and leaves the argument untouched. Null values
        // become "", and a null argument throws NullPointerException.
        UserInfo userInfo = new UserInfo();
        // Each getter is called twice, once for the null test and once for the value, and every
        // one of the ten fields gets the same "" default.
        userInfo.setUserName(user.getUserName() == null ? "" : user.getUserName());
        userInfo.setUserPassword(user.getUserPassword() == null ? "" : user.getUserPassword());
        userInfo.setUserEmail(user.getUserEmail() == null ? "" : user.getUserEmail());
        userInfo.setUserBirthday(user.getUserBirthday() == null ? "" : user.getUserBirthday());
        userInfo.setUserAddress(user.getUserAddress() == null ? "" : user.getUserAddress());
        userInfo.setUserHeight(user.getUserHeight() == null ? "" : user.getUserHeight());
        userInfo.setUserWeight(user.getUserWeight() == null ? "" : user.getUserWeight());
        userInfo.setUserScore(user.getUserScore() == null ? "" : user.getUserScore());
        userInfo.setUserHeadImg(user.getUserHeadImg() == null ? "" : user.getUserHeadImg());
        userInfo.setUserRealName(user.getUserRealName() == null ? "" : user.getUserRealName());
        return userInfo;
    }

}
