package com.jalrerex.zdxd.utils;

/**
 * 异步操作的回调:a 通常为是否成功,b 为结果
 */
public interface Listener<A, B> {
    void onCallBack(A a, B b);
}
