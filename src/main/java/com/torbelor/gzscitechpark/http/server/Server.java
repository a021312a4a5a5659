package com.torbelor.gzscitechpark.http.server;

/**
 * 服务器地址，可由系统属性server.url设置
 */
public class Server {
    public static final String BASE_URL = System.getProperty("server.url", "http://localhost:8080/");
}
