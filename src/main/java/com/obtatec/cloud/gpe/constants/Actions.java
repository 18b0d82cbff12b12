/*
 * Collects the intent action strings as constants. Some are platform broadcasts: boot completed,
 * package replaced, connectivity change, and download complete or clicked. Some are requests a
 * third-party app sends to the push service, in two namespaces: plain and SDK. The rest are
 * internal actions for heartbeat, delayed messages, switch changes, notification open or hide, and
 * sending crash logs.
 */
package com.obtatec.cloud.gpe.constants;

/**
 * Declared final, so it cannot be subclassed; every member is a static String constant read
 * directly.
 */
public final class Actions {
	
	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	public static final String ACTION_MY_PACKAGE_REPLACED = "android.intent.action.MY_PACKAGE_REPLACED";

	/**
	 * This is the platform's connectivity-change broadcast string, kept here so receivers compare
	 * against one constant.
	 */
	public static final String ACTION_CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	
	public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
	
	public static final String ACTION_DOWNLOAD_NOTIFICATION_CLICKED = "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";
	
	/** 第三方注册接入PUSH */
	public static final String ACTION_REGISTER = "com.obtatec.cloud.intent.REGISTER";
	
	/** 第三方注销接入PUSH */
	public static final String ACTION_UNREGISTER = "com.obtatec.cloud.intent.UNREGISTER";
	
	/** 第三方设置标签 */
	public static final String ACTION_SET_TAGS = "com.obtatec.cloud.intent.SET_TAGS";
	
	/** 第三方删除标签 */
	public static final String ACTION_DEL_TAGS = "com.obtatec.cloud.intent.DEL_TAGS";
	
	/** 第三方删除全部标签 */
	public static final String ACTION_DEL_ALL_TAGS = "com.obtatec.cloud.intent.DEL_ALL_TAGS";
	
	/** 第三方获取全部标签 */
	public static final String ACTION_GET_ALL_TAGS = "com.obtatec.cloud.intent.GET_ALL_TAGS";

    /**
     * Each SDK action repeats a third-party action above with ".sdk" inserted before "intent", so
     * one operation has two distinct action strings. A receiver must match the one actually sent.
     */
    public static final String ACTION_SDK_REGISTER = "com.obtatec.cloud.sdk.intent.REGISTER";

    public static final String ACTION_SDK_UNREGISTER = "com.obtatec.cloud.sdk.intent.UNREGISTER";

    public static final String ACTION_SDK_SET_TAGS = "com.obtatec.cloud.sdk.intent.SET_TAGS";

    public static final String ACTION_SDK_DEL_TAGS = "com.obtatec.cloud.sdk.intent.DEL_TAGS";	

    public static final String ACTION_SDK_DEL_ALL_TAGS = "com.obtatec.cloud.sdk.intent.DEL_ALL_TAGS";

    public static final String ACTION_SDK_GET_ALL_TAGS = "com.obtatec.cloud.sdk.intent.GET_ALL_TAGS";
	
	/** 连接心跳 */
	public static final String ACTION_HEART_BEAT = "com.obtatec.cloud.gpe.HEART_BEAT";
	
	/** 延时消息 */
	public static final String ACTION_DELAY_MESSAGE = "com.obtatec.cloud.gpe.DELAY_MESSAGE";
	
	/** 开关状态改变 */
	public static final String ACTION_RECORD_CHANGE = "com.obtatec.cloud.intent.RECORD_CHANGE";
	
	/** 打开通知栏 */
	public static final String ACTION_OPERATION_NOTIFICATION_OPEN = "com.obtatec.cloud.gpe.message.ACTION_OPEN"; 
	
	/** 隐藏通知栏 */
	public static final String ACTION_OPERATION_NOTIFICATION_HIDE = "com.obtatec.cloud.gpe.message.ACTION_HIDE"; 
	
	/**
	 * Lives under a separate "crash" segment of the gpe namespace, apart from the message actions.
	 */
	public static final String ACTION_SEND_CRASH_LOG = "com.obtatec.cloud.gpe.crash.SEND_CRASH_LOG";

}
