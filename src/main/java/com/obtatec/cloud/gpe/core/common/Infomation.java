/*
 * Defines what an implementation must report about the device and the app: identifiers, app and
 * service version code and name, package name, brand, model, Android, build and ROM versions,
 * language, and screen width, height and density.
 */
package com.obtatec.cloud.gpe.core.common;

public interface Infomation {
	public boolean isGpe();
	
	public String getImei();
	
	public int getAppVersionCode();
	
	public String getAppVersionName();
	
	public String getAppPackagename();
	
	public int getServiceVersionCode();
	
	public String getServiceVersionName();
	
	public String getBrand();
	
	public String getModel();
	
	public String getAndroidVersion();
	
	public String getBuildVersion();
	
	public String getRomVersion();
	
	public String getLanguage();
	
	public int getWidth();
	
	public int getHeight();
	
	public int getDensity();

}
