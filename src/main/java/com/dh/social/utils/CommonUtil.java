/*
 * Converts a path handed back by the album into a Uri a caller can pass on, with one static method
 * and no state.
 */
package com.dh.social.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class CommonUtil {
    private static final String CONTENT_SCHEME = "content://";

    /**
     * 相册返回的路径转成 Uri：content:// 路径原样解析，文件路径转成 file Uri
     * @param isOrigin 是否为原图路径（原图与压缩图的路径按同一规则转换）
     */
    public static Uri path2Uri(Context context, String path, boolean isOrigin) {
        // The path must not be null, or startsWith throws a NullPointerException.
        if (path.startsWith(CONTENT_SCHEME)) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }
}
