/*
 * Base class for replies that carry a status code and a message. isSuccess checks only the code,
 * so msg plays no part in deciding success.
 */
package com.jalrerex.zdxd.models;

/**
 * 服务器返回的状态:code 为 88888 时表示成功
 */
public class StatusModel {
    public static final int CODE_SUCCESS = 88888;

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
