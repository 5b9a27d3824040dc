/*
 * Builds, from a page URL, the address of the new-message check on the same server.
 */
package com.dh.social.individual;

import android.net.Uri;

public class AddressUtils {
    private static final String CHECK_NEWS_PATH = "/community/info";

    /**
     * 社区页面所在服务器的红点检查地址：同一 scheme、host、port，路径为 /community/info，不带参数
     */
    public static String getCheckNewsUrl(String url) {
        Uri uri = Uri.parse(url);
        String address = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() != -1) {
            address = address + ":" + uri.getPort();
        }
        return address + CHECK_NEWS_PATH;
    }
}
