/*
 * Holds the broadcast actions the push service sends back to third-party apps, plus the extra keys
 * and integer result codes carried in them. Registration results use codes 1 to 5 and 8, while tag
 * operations use codes 21 to 26, so the two ranges never overlap. A receiver checks the action
 * first, then reads the result code and the matching extras named here.
 */
package com.obtatec.cloud.gpe.constants;

/**
 * Not final, unlike Actions, but all members are static constants, so no instance is needed.
 */
public class Intents {
	/**
	 * 注册成功后给第三方APP广播
	 */
	public static final String ACTION_SEND_REGISTRATION = "com.obtatec.cloud.intent.REGISTRATION";
	
	/**
	 * 注册成功后给第三方APP广播
	 */
	public static final String ACTION_SEND_REGISTRATION_COPY = "com.obtatec.cloud.intent.REGISTRATION.COPY";
	
	/**
	 * 操作结果给第三方APP广播(如标签)
	 */
	public static final String ACTION_SEND_TAGS = "com.obtatec.cloud.intent.TAGS";
	
	/**
	 * 收到消息给第三方APP广播
	 */
	public static final String ACTION_SEND_MESSAGE = "com.obtatec.cloud.intent.RECEIVE";
	
	/**
	 * The push service's own package name. It differs from the "com.obtatec.cloud.intent" prefix
	 * used by the broadcast actions.
	 */
	public static final String GPE_PACKAGENAME = "com.obtatec.cloud.gpe";

	/**
	 * BroadcastReceiver中的Extra: 应用包名
	 */
	public static final String KEY_PACKAGENAME = "packagename";

	/**
	 * ACTION_SEND_REGISTRATION中的Extra: 注册ID
	 */
	public static final String KEY_REGISTRATION_ID = "registration_id";
	
	/**
	 * ACTION_SEND_REGISTRATION中的Extra: 注销ID
	 */
	public static final String KEY_UNREGISTRATION_ID = "cancel_RID";

	/**
	 * ACTION_SEND_REGISTRATION中的Extra: 错误信息，网络错误、超时、账号无效等
	 */
	public static final String KEY_ERROR_MESSAGE = "error";
	
	/**
	 * ACTION_SEND_TAGS中的Extra: 操作结果
	 */
	public static final String KEY_RESULT_CODE = "resultcode";
	
	/**
	 * ACTION_SEND_TAGS中的Extra: 操作成功的标签
	 */
	public static final String KEY_SUCCESS_TAGS = "success_tags";
	
	/**
	 * ACTION_SEND_TAGS中的Extra: 操作失败的标签
	 */
	public static final String KEY_FAILED_TAGS = "failed_tags";

	/**
	 * ACTION_SEND_MESSAGE中的Extra: 消息体
	 */
	public static final String KEY_MESSAGE_BODY = "message";
	
	/**
	 * ACTION_SEND_MESSAGE中的Extra: 处理消息体的结果
	 */
	public static final String KEY_RID = "ridMsg";
	
	/**
	 * ACTION_SEND_REGISTRATION，注册成功
	 */
	public static final int REGISTER_SUCCESS = 1;
	/**
	 * ACTION_SEND_REGISTRATION，未注册成功，args不合法或者请求服务器出错
	 */
	public static final int REGISTER_UNSUCCESS = 2;
	
	/**
	 * ACTION_SEND_REGISTRATION，注销成功
	 */
	public static final int UNREGISTER_SUCCESS = 3;
	
	/**
	 * ACTION_SEND_REGISTRATION，未注销成功
	 */
	public static final int UNREGISTER_UNSUCCESS = 4;
	
	/**
	 * ACTION_SEND_REGISTRATION，注册开关未打开
	 */
	public static final int REGISTER_SETTING_OFF = 5;
	
	/**
	 * Shares the registration result channel with codes 1 to 5. The value 8 keeps it distinct from
	 * every other registration code listed here.
	 */
	public static final int REGISTER_DIALOG_OPEN = 8;
	
	/**
	 * ACTION_SEND_TAGS，设置标签成功
	 */
	public static final int SET_TAGS_COMPLETE = 21;
	
	/**
	 * ACTION_SEND_TAGS，删除标签结果，有可能其中的标签设置失败或删除失败，成功和失败的标签都存放到Extra中
	 */
	public static final int DEL_TAGS_COMPLETE = 22;
	
	/**
	 * ACTION_SEND_TAGS，操作标签时未获取到rid
	 */
	public static final int NO_RID = 23;
	
	/**
	 * ACTION_SEND_TAGS，请求的参数非法
	 */
	public static final int ILLEGAL_ARGUMENT = 24;
	
	/**
	 * ACTION_SEND_TAGS，加上本次请求的标签后超过标签最大个数的限制，本次请求设置的标签将会被过滤掉，不会设置成功
	 */
	public static final int EXCESS_TAGS_MAX_COUNT = 25;
	
	/**
	 * ACTION_SEND_TAGS，获取全部标签成功
	 */
	public static final int GET_ALL_TAGS_COMPLETE = 26;
}
