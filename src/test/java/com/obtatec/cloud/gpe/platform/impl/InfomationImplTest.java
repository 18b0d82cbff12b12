/*
 * Checks that InfomationImpl reads app, screen and locale facts and the IMEI from the Robolectric
 * environment. The class qualifiers fix the locale and the screen. The version fields are set on
 * the package info that the shadow package manager hands out, before the object is built.
 */
package com.obtatec.cloud.gpe.platform.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * At xxhdpi the density is 480 dpi, a factor of 3, so 360 by 640 dp gives the 1080 by 1920 pixels
 * asserted below; fr-rFR gives the language fr_FR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR-w360dp-h640dp-xxhdpi")
public class InfomationImplTest {

    @Test
    public void factsComeFromTheContext() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "1.2.3";
        info.versionCode = 123;

        InfomationImpl infomation = new InfomationImpl(app);
        assertEquals(app.getPackageName(), infomation.getAppPackagename());
        assertFalse(infomation.isGpe());
        assertEquals("1.2.3", infomation.getAppVersionName());
        assertEquals(123, infomation.getAppVersionCode());
        assertEquals(1080, infomation.getWidth());
        assertEquals(1920, infomation.getHeight());
        assertEquals(480, infomation.getDensity());
        assertEquals("fr_FR", infomation.getLanguage());
    }

    @Test
    public void imeiComesFromAPropertyElseFromTelephony() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone-state permission is granted and the telephony device id is set, so the first
        // read can come from TelephonyManager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
        assertEquals("860000000000001", new InfomationImpl(app).getImei());

        // Once this system property is set, its value is returned in place of the telephony device
        // id.
        ShadowSystemProperties.override("persist.radio.imei", "860000000000002");
        assertEquals("860000000000002", new InfomationImpl(app).getImei());
    }
}
