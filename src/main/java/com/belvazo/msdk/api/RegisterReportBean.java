package com.belvazo.msdk.api;

/**
 * 注册事件
 */
public class RegisterReportBean {
}
