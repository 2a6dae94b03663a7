/*
 * A status reply that also carries the user's record; userInfo is null when the response has no
 * such field.
 */
package com.jalrerex.zdxd.models;

public class UserInfoModel extends StatusModel {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
