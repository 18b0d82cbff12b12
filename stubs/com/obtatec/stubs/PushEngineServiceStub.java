package com.obtatec.stubs;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.obtatec.cloud.gpe.constants.Actions;
import com.obtatec.cloud.gpe.constants.Intents;
import com.obtatec.cloud.gpe.core.common.bean.RegisterData;
import com.obtatec.cloud.gpe.data.RegisterDataManager;
import com.obtatec.database.framework.Database;
import com.obtatec.database.framework.DatabaseFactory;
import com.obtatec.database.framework.DatabaseUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the device's push engine: the GPE app (com.obtatec.cloud.gpe), or the same engine
 * answering in the app's own package. It takes the requests that the agents send with startService
 * (both the com.obtatec.cloud.intent and the com.obtatec.cloud.sdk.intent families), keeps each
 * package's registration in gionee_push.db through RegisterDataManager and its tags in
 * preferences, and answers the requesting package with the broadcasts that AbstractPushReceiver
 * reads. Robolectric only records startService: hand the recorded intent to
 * Robolectric.buildService(PushEngineServiceStub.class, intent).create().startCommand(0, 1)
 * and idle the main looper.
 */
public class PushEngineServiceStub extends Service {
    private static final String KEY_TAGS = "tags";
    private static final String PREFERENCES_TAGS = "push_engine_tags";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The sdk family differs from the other only in its namespace; both ask for the same work.
        String action = intent.getAction().replace(".sdk.intent.", ".intent.");
        String packagename = intent.getStringExtra(Intents.KEY_PACKAGENAME);
        Database db = DatabaseFactory.newSQLDatabase(this, "gionee_push.db", 1);
        try {
            Intent reply = handle(new RegisterDataManager(db), action, packagename,
                    intent.getStringArrayExtra(KEY_TAGS));
            reply.setPackage(packagename);
            sendBroadcast(reply);
        } finally {
            DatabaseUtils.closeDatabase(db);
        }
        return START_NOT_STICKY;
    }

    private Intent handle(RegisterDataManager manager, String action, String packagename,
            String[] tags) {
        RegisterData data = manager.queryByPackagename(packagename);
        if (Actions.ACTION_REGISTER.equals(action)) {
            if (data == null) {
                data = new RegisterData();
                data.setPackagename(packagename);
                data.setRid(UUID.randomUUID().toString().replace("-", ""));
                data.setState(RegisterData.STATE_REGISTERED);
                manager.insert(data);
            }
            return new Intent(Intents.ACTION_SEND_REGISTRATION)
                    .putExtra(Intents.KEY_REGISTRATION_ID, data.getRid());
        }
        if (data == null) {
            if (Actions.ACTION_UNREGISTER.equals(action)) {
                return new Intent(Intents.ACTION_SEND_REGISTRATION)
                        .putExtra(Intents.KEY_ERROR_MESSAGE, "Not registered: " + packagename);
            }
            return new Intent(Intents.ACTION_SEND_TAGS)
                    .putExtra(Intents.KEY_RESULT_CODE, Intents.NO_RID)
                    .putExtra(Intents.KEY_FAILED_TAGS, tags);
        }

        SharedPreferences pref = getSharedPreferences(PREFERENCES_TAGS, MODE_PRIVATE);
        if (Actions.ACTION_UNREGISTER.equals(action)) {
            manager.delete(data);
            pref.edit().remove(packagename).commit();
            return new Intent(Intents.ACTION_SEND_REGISTRATION)
                    .putExtra(Intents.KEY_UNREGISTRATION_ID, data.getRid());
        }
        Set<String> all = new HashSet<String>(
                pref.getStringSet(packagename, Collections.<String>emptySet()));
        int code;
        if (Actions.ACTION_SET_TAGS.equals(action)) {
            all.addAll(Arrays.asList(tags));
            code = Intents.SET_TAGS_COMPLETE;
        } else if (Actions.ACTION_DEL_TAGS.equals(action)) {
            all.removeAll(Arrays.asList(tags));
            code = Intents.DEL_TAGS_COMPLETE;
        } else if (Actions.ACTION_DEL_ALL_TAGS.equals(action)) {
            tags = all.toArray(new String[all.size()]);
            all.clear();
            code = Intents.DEL_TAGS_COMPLETE;
        } else if (Actions.ACTION_GET_ALL_TAGS.equals(action)) {
            tags = all.toArray(new String[all.size()]);
            code = Intents.GET_ALL_TAGS_COMPLETE;
        } else {
            throw new IllegalArgumentException("Unknown action: " + action);
        }
        pref.edit().putStringSet(packagename, all).commit();
        return new Intent(Intents.ACTION_SEND_TAGS).putExtra(Intents.KEY_RESULT_CODE, code)
                .putExtra(Intents.KEY_SUCCESS_TAGS, tags);
    }
}
