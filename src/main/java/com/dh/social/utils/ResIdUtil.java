/*
 * Looks up resources by name and type in the host application's package, taken from
 * context.getPackageName(). getIdentifier returns 0 when no resource of that name and type exists,
 * so callers get 0 rather than an exception.
 */
package com.dh.social.utils;

import android.content.Context;

/**
 * 按名字取资源 id。资源随 SDK 合并进宿主应用，归在宿主的包名下，所以用 context 的包名查找
 */
public class ResIdUtil {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
