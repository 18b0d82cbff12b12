package com.obtatec.push;

import java.util.Collection;

/**
 * 推送相关的接口，包括注册、设置tag、获取rid等。
 */
public interface PushAgent {

    /**
     * 获取版本号
     */
    public int getVersionCode();

    /**
     * 获取版本名称
     */
    public String getVersionName();

    /**
     * 注册用户到推送服务。
     */
    public void register();

    /**
     * 注销用户，将无法收到推送消息。
     */
    public void unregister();

    /**
     * 设置定向推送用户标签，支持传递多个tag参数。
     */
    public void setTags(String... tags);

    /**
     * 设置定向推送用户标签，支持传递一个tag集合。
     */
    public void setTags(Collection<String> tags);

    /**
     * 删除定向推送用户标签，支持传递多个tag参数。
     */
    public void delTags(String... tags);

    /**
     * 删除定向推送用户标签，支持传递一个tag集合参数。
     */
    public void delTags(Collection<String> tags);

    /**
     * 获取推送服务的唯一标识。
     */
    public String getRid();

    /**
     * 删除所有的标签
     */
    public void delAllTags();

    /**
     * 获得当前设备所有已经注册的标签
     */
    public void getAllTags();

    /**
     * 对setTags方法进行判断，如果setTags不成功的可能性比较大，则标记为不支持。
     * @return true 支持setTags方法，false 不支持setTags方法，需要使用其他类型的streamtag推送。
     */
    @Deprecated
    public boolean isSupportAllTag();

    /**
     * 判断该应用是否允许Push
     * @return True: Push = On; False: Push = Off.
     */
    public boolean isAppPushSwitchEnable(String appId);
}
