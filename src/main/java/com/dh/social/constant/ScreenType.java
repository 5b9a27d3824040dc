/*
 * The two orientations a community page can be set to.
 */
package com.dh.social.constant;

/**
 * 社区页面的屏幕方向
 */
public enum ScreenType {
    portrait, landscape
}
