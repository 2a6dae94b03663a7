/*
 * Constants for the HTTP layer: a base URL that the zdxd.url system property overrides, the
 * connect and read timeouts, and a response cache of 10 * 1024 * 1024 = 10,485,760.
 */
package com.jalrerex.zdxd.http;

public final class HttpConfig {

    public static final String URL = System.getProperty("zdxd.url", "http://api.example-app.example:8080/app");
    public static final long HTTP_CONNECT_TIMEOUT = 6000;
    public static final long HTTP_READ_TIMEOUT = 25000;
    public static final long RESPONSE_CACHE_SIZE = 10 * 1024 * 1024;
    public static final String RESPONSE_CACHE = "cache";
}
