/*
 * Returns a fresh Gson with default settings on each call; RetrofitUtils uses it to parse response
 * bodies.
 */
package com.jalrerex.zdxd.http;

import com.google.gson.Gson;

public class GsonUtils {

    public static Gson newInstance() {
        return new Gson();
    }
}
