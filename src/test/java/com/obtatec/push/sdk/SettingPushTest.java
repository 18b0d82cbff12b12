/*
 * Tests SettingPushImpl against the in-memory settings provider. Every test starts from four rows:
 * the global switch on, com.a on and seen, com.b off and seen, and com.c on and unseen, each with
 * an app notification state of 1. The installed fake GPE version decides which column an app
 * switch write goes to. Listener turns switch callbacks into strings, and PushHost.idle lets those
 * callbacks arrive before they are checked.
 */
package com.obtatec.push.sdk;

import static com.obtatec.push.PushHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.cloud.gpe.constants.Providers;
import com.obtatec.push.PushHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingPushTest {
    private SettingPush mSetting;

    @Before
    public void setUp() {
        // Reset must come first so that the getInstance call below builds an instance for this
        // test's application and provider instead of reusing the last test's.
        PushHost.reset();
        PushHost.setUpSettingsProvider();
        // The global switch lives in an ordinary row whose package column holds
        // Providers.GLOBAL_SWITCH.
        addRow(Providers.GLOBAL_SWITCH, 1, 0);
        addRow("com.a", 1, 1);
        addRow("com.b", 0, 1);
        addRow("com.c", 1, 0);
        mSetting = SettingPushImpl.getInstance(app());
    }

    /**
     * IS_DIALOG_SHOWED and SHOW_DIALOG_TIMESTAMP are left null, so any value read from them later
     * was written by the code under test.
     */
    private static void addRow(String packagename, int enable, int seen) {
        ContentValues values = new ContentValues();
        values.put(Providers.Column.PACKAGE, packagename);
        values.put(Providers.Column.SWITCH, enable);
        values.put(Providers.Column.SEEN, seen);
        values.put(Providers.Column.APP_NOTIFICATION_STATE, 1);
        app().getContentResolver().insert(Providers.CONTENT_URI, values);
    }

    /**
     * Expects a row for the package; with none, moveToFirst finds nothing and getInt fails.
     */
    private static int read(String packagename, String column) {
        Cursor cursor = app().getContentResolver().query(Providers.CONTENT_URI,
                new String[] {column}, "package=?", new String[] {packagename}, null);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    @Test
    public void settingsFollowTheInstalledGpe() {
        // With no GPE package installed, settings are unsupported, the name is null and the code
        // is -1.
        assertFalse(mSetting.isSupportSetting());
        assertNull(mSetting.pushVersionName());
        assertEquals(-1, mSetting.pushVersionCode());

        PushHost.installGpe(20400000, "2.4.0.0", true);
        assertTrue(mSetting.isSupportSetting());
        assertEquals("2.4.0.0", mSetting.pushVersionName());
        assertEquals(20400000, mSetting.pushVersionCode());

        PushHost.installGpe(30000000, "3.0.0.0", true);
        assertTrue(mSetting.isSupportSetting());
        // Same code 20400000 as the supported case but with the three-part name "2.4.0", and this
        // is unsupported, so the name counts as well as the code. 20399999 with a four-part name
        // is also rejected.
        PushHost.installGpe(20400000, "2.4.0", true);
        assertFalse(mSetting.isSupportSetting());
        PushHost.installGpe(20399999, "2.3.9.9", true);
        assertFalse(mSetting.isSupportSetting());
    }

    @Test
    public void globalSwitchIsSetAndRead() {
        assertTrue(mSetting.isNotificationEnable());
        assertTrue(mSetting.setNotificationEnable(false));
        assertFalse(mSetting.isNotificationEnable());
        // The row started with this column null, so disabling the global switch is what wrote 1
        // here.
        assertEquals(1, read(Providers.GLOBAL_SWITCH, Providers.Column.IS_DIALOG_SHOWED));

        // With the global row deleted, the write reports failure and the read falls back to false.
        app().getContentResolver().delete(Providers.CONTENT_URI, "package=?",
                new String[] {Providers.GLOBAL_SWITCH});
        assertFalse(mSetting.setNotificationEnable(true));
        assertFalse(mSetting.isNotificationEnable());
    }

    @Test
    public void appSwitchBefore243IsTheSwitchColumn() {
        // 20402999 is one below the 20403000 used in the next test, so the two tests sit either
        // side of the version boundary.
        PushHost.installGpe(20402999, "2.4.2.9", true);
        assertTrue(mSetting.isAppPushSwitchEnable("com.a"));
        assertTrue(mSetting.setAppPushSwitchEnable("com.a", false));
        assertFalse(mSetting.isAppPushSwitchEnable("com.a"));
        // At this version only the SWITCH column changes; the notification state keeps its initial
        // 1.
        assertEquals(1, read("com.a", Providers.Column.APP_NOTIFICATION_STATE));
        // A package without a row and an empty name both give false, as there is no row to update.
        assertFalse(mSetting.setAppPushSwitchEnable("com.none", true));
        assertFalse(mSetting.setAppPushSwitchEnable("", true));
        assertFalse(mSetting.isAppPushSwitchEnable("com.none"));
    }

    @Test
    public void appSwitchFrom243IsTheNotificationState() {
        PushHost.installGpe(20403000, "2.4.3.0", true);
        // From 20403000 the write lands in APP_NOTIFICATION_STATE, which turns 0, while
        // isAppPushSwitchEnable for com.a still returns true.
        assertTrue(mSetting.setAppPushSwitchEnable("com.a", false));
        assertEquals(0, read("com.a", Providers.Column.APP_NOTIFICATION_STATE));
        assertTrue(mSetting.isAppPushSwitchEnable("com.a"));
        assertFalse(mSetting.notifyAppNotificationSwitch("com.none", true));
    }

    @Test
    public void registeredAppsAreTheSeenOnes() {
        // Registration follows SEEN, not the switch: com.c has its switch on but SEEN 0, and
        // com.none has no row.
        assertTrue(mSetting.isAppRegistered("com.a"));
        assertFalse(mSetting.isAppRegistered("com.c"));
        assertFalse(mSetting.isAppRegistered("com.none"));
    }

    @Test
    public void allSwitchesOfSeenAppsCloseAndOpen() {
        // Closing affects the global row and seen apps only, so com.a goes off while unseen com.c
        // stays on. Opening then turns on com.b, which started off.
        assertTrue(mSetting.closeAllPushSwitch());
        assertFalse(mSetting.isNotificationEnable());
        assertFalse(mSetting.isAppPushSwitchEnable("com.a"));
        assertTrue(mSetting.isAppPushSwitchEnable("com.c"));

        assertTrue(mSetting.openAllPushSwitch());
        assertTrue(mSetting.isNotificationEnable());
        assertTrue(mSetting.isAppPushSwitchEnable("com.a"));
        assertTrue(mSetting.isAppPushSwitchEnable("com.b"));
    }

    /**
     * Flattens each changed app to "package enable" and a global change to "global enable".
     */
    private static class Listener implements SettingPush.OnSwitchChangedListener {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onAppSwitchChanged(List<AppPushSwitch> appPushSwitchList) {
            for (AppPushSwitch change : appPushSwitchList) {
                calls.add(change.getPackagename() + " " + change.isEnable());
            }
        }

        @Override
        public void onNotificationChanged(boolean enable) {
            calls.add("global " + enable);
        }
    }

    @Test
    public void listenersHearSwitchChangesUntilTheyUnregister() {
        Listener listener = new Listener();
        mSetting.registerSwitchChangedListener(listener);
        try {
            // The same listener registered a second time must throw IllegalStateException.
            mSetting.registerSwitchChangedListener(listener);
            fail("registered twice");
        } catch (IllegalStateException expected) {
        }

        // Callbacks only arrive when the main looper runs, so each change is followed by idle.
        // com.b goes from 0 to on, giving "com.b true" before "global false".
        mSetting.setAppPushSwitchEnable("com.b", true);
        PushHost.idle();
        mSetting.setNotificationEnable(false);
        PushHost.idle();
        assertEquals(Arrays.asList("com.b true", "global false"), listener.calls);

        mSetting.unRegisterSwitchChangedListener(listener);
        // After unregistering, this change adds no entry and the count stays at the two from
        // before.
        mSetting.setAppPushSwitchEnable("com.a", false);
        PushHost.idle();
        assertEquals(2, listener.calls.size());
    }
}
