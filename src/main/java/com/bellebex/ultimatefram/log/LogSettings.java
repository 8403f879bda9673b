/*
 * Holds one process-wide set of log display options, created lazily by getSettings and changed
 * through setters that return the same instance so calls can be chained.
 */
package com.bellebex.ultimatefram.log;

public final class LogSettings {
    private static LogSettings mSettings;
    private int methodCount;
    private boolean showThreadInfo;
    private int methodOffset;
    private LogLevel logLevel;

    /**
     * Defaults: two call-stack lines, no thread info, offset 0 and level FULL.
     */
    private LogSettings() {
        this.methodCount = 2;
        this.showThreadInfo = false;
        this.methodOffset = 0;
        this.logLevel = LogLevel.FULL;
    }

    /**
     * 获取单例的实例
     *
     * @return 单例的实例
     */
    public static LogSettings getSettings() {
        // Locking on the class makes concurrent first calls share one instance rather than each
        // building its own.
        synchronized (LogSettings.class) {
            if (mSettings == null) {
                mSettings = new LogSettings();
            }
            return mSettings;
        }
    }

    /**
     * 开启打印线程信息
     *
     * @return 当前设置
     */
    public LogSettings showThreadInfo() {
        // There is no matching call to turn thread info off again.
        this.showThreadInfo = true;
        return this;
    }

    /**
     * 设置打印调用栈的数量
     */
    public LogSettings setMethodCount(int methodCount) {
        // Negative counts are clamped, so setMethodCount(-3) stores 0.
        if (methodCount < 0) {
            methodCount = 0;
        }

        this.methodCount = methodCount;
        return this;
    }

    /**
     * 设置打印的信息等级
     */
    public LogSettings setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogSettings setMethodOffset(int offset) {
        this.methodOffset = offset;
        return this;
    }

    public int getMethodCount() {
        return this.methodCount;
    }

    public boolean isShowThreadInfo() {
        return this.showThreadInfo;
    }

    public LogLevel getLogLevel() {
        return this.logLevel;
    }

    public int getMethodOffset() {
        return this.methodOffset;
    }
}
