/*
 * The user's account record as the server returns it, including the client token and the account
 * type. Gson fills the private fields directly, and there is no constructor with arguments. Only
 * password and nickname have setters, so after parsing, code can change just those two fields.
 */
package com.jalrerex.zdxd.models;

/**
 * 用户信息,password 为登录时的密码摘要,自动登录时重新发送
 */
public class UserInfo {
    private int id;
    private String account;
    private String password;
    private String nickname;
    private String headImg;
    private String clientToken;
    private int accountType;

    public int getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getClientToken() {
        return clientToken;
    }

    public int getAccountType() {
        return accountType;
    }
}
