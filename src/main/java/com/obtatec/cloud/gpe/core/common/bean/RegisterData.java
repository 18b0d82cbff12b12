/*
 * Holds one registration record: package name, rid and a state code. The nine state codes form
 * three request, sending and done triples: register, unregister, and unregister while the switch
 * is on. RegisterDataManager maps each field to a column of the same meaning.
 */
package com.obtatec.cloud.gpe.core.common.bean;

public class RegisterData {
	/**
	 * 注册请求
	 */
	public static final int STATE_REGISTER = 1;
	
	/**
	 * 正在发送注册请求
	 */
	public static final int STATE_REGISTERING = 2;
	
	/**
	 * 注册请求成功
	 */
	public static final int STATE_REGISTERED = 3;
	
	/**
	 * 注销请求
	 */
	public static final int STATE_UNREGISTER = 4;
	
	/**
	 * 正在发送注销请求
	 */
	public static final int STATE_UNREGISTERING = 5;
	
	/**
	 * 注销请求成功
	 */
	public static final int STATE_UNREGISTERED = 6;
	
	/**
	 * 开关打开时收到注销请求
	 */
	public static final int STATE_UNREGISTER_WHEN_SWITCH_ON = 7;
	
	/**
	 * 开关打开时正在发送注销请求
	 */
	public static final int STATE_UNREGISTERING_WHEN_SWITCH_ON = 8;
	
	/**
	 * 开关打开时注销请求成功
	 */
	public static final int STATE_UNREGISTERED_WHEN_SWITCH_ON = 9;
	
	/**
	 * 默认状态为注册请求
	 */
	private int mState = STATE_REGISTER;
	
	/**
	 * Key of the record. RegisterDataManager uses it as the table's primary key and as the match
	 * for update and delete.
	 */
	private String mPackagename;
	
	/**
	 * Registration ID. It stays null until set, and null is written as is.
	 */
	private String mRid;

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public String getPackagename() {
		return mPackagename;
	}

	public void setPackagename(String packagename) {
		this.mPackagename = packagename;
	}

	public String getRid() {
		return mRid;
	}

	public void setRid(String rid) {
		this.mRid = rid;
	}
	
	/**
	 * A record with state 3, package "a.b" and no rid prints as "RegisterData[3, a.b, null]". A
	 * subclass would print its own simple name.
	 */
	@Override
	public String toString() {
		StringBuilder toStringBuilder = new StringBuilder();
		
		toStringBuilder.append(this.getClass().getSimpleName());
		toStringBuilder.append("[");
		toStringBuilder.append(this.mState);
		toStringBuilder.append(", ");
		toStringBuilder.append(this.mPackagename);
		toStringBuilder.append(", ");
		toStringBuilder.append(this.mRid);
		toStringBuilder.append("]");
		
		return toStringBuilder.toString();
	}

}
