package com.android.groupsharetrip;

/**
 * 构建配置（调试版）
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
