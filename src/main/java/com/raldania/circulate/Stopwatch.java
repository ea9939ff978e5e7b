/*
 * Measures elapsed milliseconds over start and stop cycles: start records the system time, stop
 * adds the running span to accumulatedTime, and a startTime of 0 means stopped. getElapsed adds
 * the live span while running, and both format methods print minutes and seconds as m:ss through
 * one reused buffer.
 */
package com.raldania.circulate;

import java.util.Calendar;

/**
 * 该类用于实现一个简单的秒表功能
 * 包括开始、暂停、重置计时，以及获取已计时时间的功能，计时单位为毫秒
 */
public final class Stopwatch {
    // 暂停时累计的时间
    private long accumulatedTime = 0;
    // 开始计时的系统时间
    private long startTime = 0;
    private Calendar calendar = null;
    private StringBuffer stringBuffer = new StringBuffer(16);
    private long seconds = 0;

    /**
     * 构造方法
     * 初始化 Calendar 对象
     */
    public Stopwatch() {
        calendar = Calendar.getInstance();
    }

    /**
     * 开始计时
     */
    public final void start() {
        // Calling start twice without stop overwrites the first start time and loses that span.
        startTime = System.currentTimeMillis();
    }

    /**
     * 暂停计时
     * @return 当前已计时的时间，单位为毫秒
     */
    public final long stop() {
        // A stopped watch returns the total unchanged, so repeated stop calls do not count time
        // twice.
        if (startTime == 0) {
            return accumulatedTime;
        } else {
            accumulatedTime += System.currentTimeMillis() - startTime;
            startTime = 0;
            return accumulatedTime;
        }
    }

    /**
     * 重置计时
     */
    public final void reset() {
        // Only the total is cleared; if the watch is running, getElapsed still counts from the
        // earlier start time.
        accumulatedTime = 0;
    }

    /**
     * 获取当前已计时的时间
     * @return 当前已计时的时间，单位为毫秒
     */
    public final long getElapsed() {
        if (startTime == 0) {
            return accumulatedTime;
        } else {
            return accumulatedTime + System.currentTimeMillis() - startTime;
        }
    }

    /**
     * 格式化已计时的时间
     * @param i 预留参数，未使用
     * @return 格式化后的时间字符串，格式为 分钟:秒
     */
    public final String format(int i) {
        stringBuffer.setLength(0);
        // 125300 ms gives 125 s, written as "2:" followed by "05"; minutes have no upper limit, so
        // 3700 s gives "61:40".
        seconds = getElapsed() / 1000;
        stringBuffer.append(seconds / 60);
        seconds %= 60;
        stringBuffer.append(":");
        if (seconds < 10) {
            stringBuffer.append("0");
            stringBuffer.append(seconds);
        } else {
            stringBuffer.append(seconds);
        }
        return stringBuffer.toString();
    }

    /**
     * 格式化指定毫秒数的时间
     * @param i 预留参数，未使用
     * @param time 要格式化的时间，单位为毫秒
     * @return 格式化后的时间字符串，格式为 分钟:秒
     */
    public final String formatMillis(int i, long time) {
        // Same format as format(int), applied to the given time.
        stringBuffer.setLength(0);
        seconds = time / 1000;
        stringBuffer.append(seconds / 60);
        seconds %= 60;
        stringBuffer.append(":");
        if (seconds < 10) {
            stringBuffer.append("0");
            stringBuffer.append(seconds);
        } else {
            stringBuffer.append(seconds);
        }
        return stringBuffer.toString();
    }
}
