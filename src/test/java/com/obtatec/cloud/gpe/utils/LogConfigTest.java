/*
 * Checks how LogConfig.init sets up LogUtils from marker entries on external storage; setUp mounts
 * the storage and creates its directory. In one test a savelog directory and a broadcast file are
 * present, and the test expects debug lines in logcat, each line in a single log file and APC
 * lines broadcast. In the other test no marker is present, and it expects only warnings in logcat,
 * no broadcast and no file. The SDK type yields the PUSH.S. tag prefix, and the GPE type yields
 * PUSH.C.
 */
package com.obtatec.cloud.gpe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogConfigTest {
    private Application mContext;
    private File mSdcard;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mSdcard = Environment.getExternalStorageDirectory();
        mSdcard.mkdirs();
    }

    @After
    public void tearDown() {
        // LogUtils keeps its settings for the process, so later tests start from the defaults.
        LogUtils.setFileLogEnabled(false);
        LogUtils.setApcLogEnabled(false);
        LogUtils.setAdbLogcatPriority(Log.WARN);
    }

    private List<String> apcLogs() {
        List<String> logs = new ArrayList<String>();
        // Robolectric records each sent broadcast; only broadcasts with the APC action are kept,
        // and their log extra is collected.
        for (Intent intent : shadowOf(mContext).getBroadcastIntents()) {
            if (LogUtils.ACTION_APC_LOG.equals(intent.getAction())) {
                logs.add(intent.getStringExtra(LogUtils.EXTRA_LOG));
            }
        }
        return logs;
    }

    private static boolean inLogcat(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void markersSendLinesToTheFileAndTheBroadcast() throws Exception {
        File saveLog = new File(mSdcard, "push1234567890savelog");
        // The savelog marker must be a directory, because the log file is expected inside it; the
        // broadcast marker is a plain file.
        assertTrue(saveLog.mkdir());
        assertTrue(new File(mSdcard, "push1234567890broadcast").createNewFile());

        LogConfig.init(mContext, LogConfig.Type.SDK);
        LogUtils.d("Test", "debug line");
        LogUtils.trace("traced");
        LogUtils.wApcLog("Test", "apc line");

        File[] files = saveLog.listFiles();
        // Exactly one log file is created, and its name starts with the type, then the package
        // name, each followed by a dot.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("SDK." + mContext.getPackageName() + "."));
        String log = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("D/PUSH.S.Test: debug line"));
        // trace() tags the line with the caller's simple class name and writes the method name
        // with parentheses before the message.
        assertTrue(log, log.contains(
                "V/PUSH.S.LogConfigTest: markersSendLinesToTheFileAndTheBroadcast() traced"));
        assertTrue(log, log.contains("W/PUSH.S.Test: apc line"));
        assertTrue(inLogcat("PUSH.S.Test", "debug line"));
        assertTrue(apcLogs().contains("PUSH.S.Test: apc line"));
    }

    @Test
    public void withoutMarkersOnlyWarningsReachLogcat() {
        LogConfig.init(mContext, LogConfig.Type.GPE);
        LogUtils.d("Test", "debug line");
        LogUtils.wApcLog("Test", "apc line");

        assertFalse(inLogcat("PUSH.C.Test", "debug line"));
        assertTrue(inLogcat("PUSH.C.Test", "apc line"));
        assertTrue(apcLogs().isEmpty());
        // With no marker present the storage directory stays empty, so no log file was created.
        assertEquals(0, mSdcard.list().length);
    }
}
