package com.dh.usdk.function.webview.bean;

import android.view.Gravity;
import android.view.ViewGroup;

import com.dh.usdk.function.webview.constants.WebConstants;

/**
 * Where the web view sits in the game's window: its size, gravity and margins (left, top, right,
 * bottom), and the orientation it wants (1 portrait, 0 landscape). A new one fills the screen.
 */
public class DhWebLocation {

    private int orientation = WebConstants.ORIENTATION_PORTRAIT;

    private int width = ViewGroup.LayoutParams.MATCH_PARENT;

    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    private int gravity = Gravity.TOP | Gravity.START;

    private int left = 0;

    private int top = 0;

    private int right = 0;

    private int bottom = 0;

    /**
     * Back to the values a new instance has: full screen.
     */
    public void reSet() {
        orientation = WebConstants.ORIENTATION_PORTRAIT;
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.MATCH_PARENT;
        gravity = Gravity.TOP | Gravity.START;
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
