package com.dh.social.net;

import android.os.Bundle;

/**
 * 网络请求结果回调，返回内容以 HttpUtils.RESULT 为键放在 bundle 中
 */
public interface RequestResult {
    void onResult(int code, Bundle bundle);
}
