/*
 * Test support that gives each push test a fresh library state, a fake engine package and working
 * replies. reset clears the two static singletons, so the next factory or getInstance call builds
 * them against the current test's application. installGpe and setUpSettingsProvider set up what
 * the library queries. The engine round trip needs this order: the library calls startService,
 * nextStartedService takes the recorded intent, runEngine runs the engine stub on it, and idle
 * drains the main looper so a registered Receiver gets the reply broadcast.
 */
package com.obtatec.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obtatec.cloud.gpe.constants.Intents;
import com.obtatec.cloud.gpe.constants.Providers;
import com.obtatec.push.sdk.SettingPushImpl;
import com.obtatec.stubs.PushEngineServiceStub;
import com.obtatec.stubs.SettingsProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part in the push tests: a fresh process state, GPE installed or not, the settings
 * provider stand-in, the engine stand-in taking the recorded service intents, and a receiver that
 * records its callbacks.
 */
public final class PushHost {
    public static final String GPE = Intents.GPE_PACKAGENAME;

    private PushHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The library keeps its agent and settings for the process; each test starts without. */
    public static void reset() {
        // The fields are named by string, so renaming either field in the library makes
        // ReflectionHelpers throw at run time instead of failing to compile.
        ReflectionHelpers.setStaticField(PushAgentFactory.class, "sPushAgent", null);
        ReflectionHelpers.setStaticField(SettingPushImpl.class, "sInstance", null);
    }

    /**
     * Calling this again for the same package replaces the earlier info, so a test can step
     * through versions, as settingsFollowTheInstalledGpe does.
     */
    public static void installGpe(int versionCode, String versionName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = GPE;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GPE;
        // The app gets either FLAG_SYSTEM alone or no flags at all.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    public static void setUpSettingsProvider() {
        // Must run before anything touches Providers.CONTENT_URI; SettingPushTest.setUp calls it
        // ahead of addRow and getInstance.
        Robolectric.setupContentProvider(SettingsProviderStub.class, Providers.AUTHOURITY);
    }

    /**
     * Each call consumes one recorded startService intent and gives null when none is left, so
     * call it once per expected request.
     */
    public static Intent nextStartedService() {
        return shadowOf(app()).getNextStartedService();
    }

    /** Hands a service intent that the library started to the engine, then delivers its answer. */
    public static void runEngine(Intent intent) {
        // The stub's onStartCommand sends the reply broadcast, which only reaches receivers once
        // the main looper runs, hence idle afterwards.
        Robolectric.buildService(PushEngineServiceStub.class, intent).create().startCommand(0, 1);
        idle();
    }

    public static void idle() {
        // Runs every task queued on the main looper, including pending broadcast deliveries and
        // posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An app's receiver, registered for the three actions; it records each callback. */
    public static class Receiver extends AbstractPushReceiver {
        /**
         * One entry per callback in arrival order, such as "registration <rid>" or "set [a, b]".
         */
        public final List<String> calls = new ArrayList<String>();

        public static Receiver register(Context context) {
            Receiver receiver = new Receiver();
            IntentFilter filter = new IntentFilter(Intents.ACTION_SEND_REGISTRATION);
            filter.addAction(Intents.ACTION_SEND_TAGS);
            filter.addAction(Intents.ACTION_SEND_MESSAGE);
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            return receiver;
        }

        /**
         * Array values are recorded as a sorted copy, so entries do not depend on the engine's set
         * order. For example, {"b", "a"} becomes "[a, b]". The caller's array is not reordered. A
         * null array is not a String[] instance, so it is recorded as "null".
         */
        private void record(String callback, Object value) {
            if (value instanceof String[]) {
                String[] tags = ((String[]) value).clone();
                Arrays.sort(tags);
                value = Arrays.toString(tags);
            }
            calls.add(callback + " " + value);
        }

        @Override
        public void onRegistrationIdSuccese(String rid) {
            record("registration", rid);
        }

        @Override
        public void onUnregistrationIdSuccese(String rid) {
            record("unregistration", rid);
        }

        @Override
        public void onFailed(String error) {
            record("failed", error);
        }

        @Override
        public void onSetTagsComplete(String[] successTags, String[] failedTags) {
            // Only the success tags are recorded; failedTags are dropped here and in
            // onDelTagsComplete.
            record("set", successTags);
        }

        @Override
        public void onDelTagsComplete(String[] successTags, String[] failedTags) {
            record("del", successTags);
        }

        @Override
        public void noRidToSetTag(String[] failedTags) {
            record("noRid", failedTags);
        }

        @Override
        public void tagIllegalArgument(String[] failedTags) {
            record("illegal", failedTags);
        }

        @Override
        public void excessTagsMaxCount(String[] failedTags) {
            record("excess", failedTags);
        }

        @Override
        public void onReceiveMessage(String message) {
            record("message", message);
        }

        @Override
        public void onGetAllTags(String[] tags) {
            record("allTags", tags);
        }
    }
}
