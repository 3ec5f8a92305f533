package com.solsario.tracking.config;

/**
 * sdk全局常量
 */
public class ConstConfig {

    /**
     * 调试模式：true时请求DebugUrl并打开调试日志，由Tracking.init设置
     */
    public static boolean DebugMode = false;
}
