package com.dh.usdk.function.webview.bean;

import java.io.Serializable;

/**
 * What a game sets on its web view before loading; DhWebViewHelper hands it to DhWebActivity as an
 * Intent extra, so it stays Serializable.
 */
public class DhWebAttributes implements Serializable {

    private String loadUrl = "";

    private String userAgent = "";

    private String themeColor = "";

    private boolean showNav = false;

    private boolean canKeyGoBack = false;

    private boolean loadProcess = false;

    private boolean zoomable = false;

    /**
     * The WebView's own default size, so an unset value changes nothing.
     */
    private float defaultFontSize = 16f;

    /**
     * Back to the values a new instance has.
     */
    public void reSet() {
        loadUrl = "";
        userAgent = "";
        themeColor = "";
        showNav = false;
        canKeyGoBack = false;
        loadProcess = false;
        zoomable = false;
        defaultFontSize = 16f;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public boolean getShowNav() {
        return showNav;
    }

    public void setShowNav(boolean showNav) {
        this.showNav = showNav;
    }

    public boolean getCanKeyGoBack() {
        return canKeyGoBack;
    }

    public void setCanKeyGoBack(boolean canKeyGoBack) {
        this.canKeyGoBack = canKeyGoBack;
    }

    public boolean getLoadProcess() {
        return loadProcess;
    }

    public void setLoadProcess(boolean loadProcess) {
        this.loadProcess = loadProcess;
    }

    public boolean getZoomable() {
        return zoomable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public float getDefaultFontSize() {
        return defaultFontSize;
    }

    public void setDefaultFontSize(float defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
    }
}
