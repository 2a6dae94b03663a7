/*
 * Builds Retrofit proxies for the server at HttpConfig.URL and parses the JSON with Gson. Each
 * createApi call makes a new RestAdapter, but every adapter goes through one lazily created
 * OkHttpClient with the configured timeouts and a disk response cache.
 */
package com.jalrerex.zdxd.http;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class RetrofitUtils {
    private static OkHttpClient client;

    /**
     * 创建访问 {@link HttpConfig#URL} 的接口,带超时和响应缓存
     */
    public static <T> T createApi(Context context, Class<T> clazz) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(HttpConfig.URL)
                .setClient(new OkClient(getClient(context)))
                .setConverter(new GsonConverter(GsonUtils.newInstance()))
                .build();
        return adapter.create(clazz);
    }

    /**
     * 所有接口共用一个客户端,缓存目录只能由一个 Cache 使用
     */
    private static synchronized OkHttpClient getClient(Context context) {
        // Only the first caller's Context is used; later calls get the same client back, and
        // synchronized stops two threads from each building a Cache on the one directory.
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(HttpConfig.HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
            client.setReadTimeout(HttpConfig.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), HttpConfig.RESPONSE_CACHE);
            client.setCache(new Cache(cacheDir, HttpConfig.RESPONSE_CACHE_SIZE));
        }
        return client;
    }
}
