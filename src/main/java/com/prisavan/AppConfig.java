/*
 * Holds the API gateway host and credentials that ApiClient reads, plus a mutable flag for the
 * test environment.
 */
package com.prisavan;

/**
 * 应用配置（API 网关地址与密钥均为本应用的占位值）
 */
public class AppConfig {
    public static boolean isTestEnvironment = false;
    public static final String API_HOST = "app-api.example";
    public static final String API_APP_KEY = "app-key-placeholder";
    public static final String API_APP_SECRET = "app-secret-placeholder";
}
