/*
 * Callback that receives the result of the new-message check.
 */
package com.dh.social.interfaces;

/**
 * 红点检查结果回调，true 表示有新消息
 */
public interface CheckCallback {
    void back(boolean result);
}
