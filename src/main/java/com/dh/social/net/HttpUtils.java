package com.dh.social.net;

public class HttpUtils {
    /**
     * 请求结果 bundle 中返回内容的键
     */
    public static final String RESULT = "result";
}
