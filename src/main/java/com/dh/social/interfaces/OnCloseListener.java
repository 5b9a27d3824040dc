/*
 * Listener told when the community page has closed.
 */
package com.dh.social.interfaces;

/**
 * 社区页面关闭回调
 */
public interface OnCloseListener {
    void socialClosed();
}
