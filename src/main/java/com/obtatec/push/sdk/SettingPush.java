package com.obtatec.push.sdk;

import java.util.List;

/**
 * Settings for the message center. In SettingPushImpl, an installed message center below version
 * 2.4.0 makes isSupportSetting return false.
 */
public interface SettingPush {

    public boolean isSupportSetting();

    /**
     * 用户总开关设置，关闭后将不能收到任何通知
     */
    public boolean setNotificationEnable(boolean able);

    /**
     * 获得消息中心总开关
     * 
     * @return true表示打开状态
     */
    public boolean isNotificationEnable();

    /**
     * 是否允许该应用收到Push
     * 
     * @param packageName 应用包名
     * @return true表示打开状态 false 表示关闭状态
     */
    public boolean isAppPushSwitchEnable(String packageName);

    /**
     * 设置应用开关
     */
    public boolean setAppPushSwitchEnable(String packageName, boolean enable);

    /**
     * 获得消息中心版本号 versionName
     */
    public String pushVersionName();

    /**
     * 获得消息中心版本号 versionCode
     */
    public int pushVersionCode();

    /**
     * 应用是否已经注册到消息中心
     * 
     * @param packageNmae 应用包名
     */
    public boolean isAppRegistered(String packageNmae);

    /**
     * 注册切换监听器 必须在registerSwitchChangedListener 再调用unRegisterSwitchChangedListener
     */
    public void registerSwitchChangedListener(OnSwitchChangedListener listener);

    /**
     * 注销切换监听器 必须在registerSwitchChangedListener 再调用unRegisterSwitchChangedListener
     */
    public void unRegisterSwitchChangedListener(OnSwitchChangedListener listener);

    /**
     * 关闭所有开关
     * 
     * @return true 设置成功
     */
    public boolean closeAllPushSwitch();

    /**
     * 打开所有开关
     * 
     * @return true 设置成功
     */
    public boolean openAllPushSwitch();

    /**
     * 设置应用消息中心免打扰开关
     * 
     * @param switchValue 设置免打扰：true ; 取消免打扰：false
     * @return true 设置成功，false 设置失败
     */
    public boolean notifyAppNotificationSwitch(String packageName, boolean switchValue);

    /**
     * In SettingPushImpl, callbacks arrive on the thread that first created the instance, and the
     * newest listener is called first. onAppSwitchChanged can receive an empty list, and the
     * global switch change goes only to onNotificationChanged.
     */
    public static interface OnSwitchChangedListener {
        /**
         * 应用开关发生变化
         */
        void onAppSwitchChanged(List<AppPushSwitch> appPushSwitchList);

        /**
         * 总开关发生变化
         */
        void onNotificationChanged(boolean enable);
    }
}
