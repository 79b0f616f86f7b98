/*
 * Reports a click as too fast when it comes within 500 ms of the last accepted one, which is kept
 * in one class-wide timestamp.
 */
package com.evnotix.selene.utils;

/**
 * Description:连续点击事件的控制
 */
public class Clickutils {

    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
