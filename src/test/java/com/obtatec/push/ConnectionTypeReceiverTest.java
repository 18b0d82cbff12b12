/*
 * Checks how a connectivity broadcast updates the notify time stored under notify in the push_data
 * preferences. setUp starts each test with mounted external storage and an active Wi-Fi network,
 * the two conditions the tests show are needed for a record. notifiedAfter plants an older notify
 * time, sends the broadcast, lets it run through PushHost.idle and reports whether the time
 * changed. That is how the hold-back interval for each installed GPE version is measured.
 */
package com.obtatec.push;

import static com.obtatec.push.PushHost.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obtatec.cloud.gpe.constants.Actions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTypeReceiverTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private SharedPreferences mPref;

    @Before
    public void setUp() {
        PushHost.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setConnected(true);
        mPref = app().getSharedPreferences("push_data", Context.MODE_PRIVATE);
    }

    private void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    private long notifyTime() {
        return mPref.getLong("notify", 0L);
    }

    /** Sets the last notify time that long ago, sends the broadcast; true when it was renewed. */
    private boolean notifiedAfter(long ago) {
        long last = System.currentTimeMillis() - ago;
        // commit writes synchronously, so the planted value is in place before the broadcast is
        // handled.
        mPref.edit().putLong("notify", last).commit();
        app().sendBroadcast(new Intent(Actions.ACTION_CONNECTIVITY_ACTION));
        // idle lets the broadcast be handled before the preference is read back.
        PushHost.idle();
        return notifyTime() != last;
    }

    @Test
    public void connectivityChangeRecordsTheNotifyTime() {
        PushHost.installGpe(20403161, "2.4.3.1", true);
        long before = System.currentTimeMillis();
        app().sendBroadcast(new Intent(Actions.ACTION_CONNECTIVITY_ACTION));
        PushHost.idle();
        assertEquals(true, notifyTime() >= before);
    }

    @Test
    public void notifyIsHeldBackForAnIntervalByGpeVersion() {
        int[] versions = {19999999, 20000000, 20403161};
        // The interval at each index belongs to the version at the same index: one, three and
        // fourteen days. Each is probed one minute either side.
        long[] intervals = {DAY, 3 * DAY, 14 * DAY};
        for (int i = 0; i < versions.length; i++) {
            PushHost.installGpe(versions[i], "2.0", true);
            PushHost.reset();
            assertEquals("held back at " + versions[i], false,
                    notifiedAfter(intervals[i] - 60000L));
            assertEquals("renewed at " + versions[i], true,
                    notifiedAfter(intervals[i] + 60000L));
        }
    }

    @Test
    public void nothingIsRecordedWithoutStorageOrNetwork() {
        PushHost.installGpe(20403161, "2.4.3.1", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        app().sendBroadcast(new Intent(Actions.ACTION_CONNECTIVITY_ACTION));
        PushHost.idle();
        assertEquals(0L, notifyTime());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setConnected(false);
        app().sendBroadcast(new Intent(Actions.ACTION_CONNECTIVITY_ACTION));
        // A tag call made while offline still leaves the notify time at 0.
        PushAgentFactory.getInstance(app()).setTags("a");
        PushHost.idle();
        assertEquals(0L, notifyTime());
    }

    @Test
    public void otherAgentsAreLeftAlone() {
        // No GPE is installed here, so the factory yields the external agent, and the broadcast
        // records nothing.
        app().sendBroadcast(new Intent(Actions.ACTION_CONNECTIVITY_ACTION));
        PushHost.idle();
        assertEquals(0L, notifyTime());
    }
}
