package com.obtatec.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.obtatec.cloud.gpe.constants.Intents;
import com.obtatec.cloud.gpe.constants.Providers;
import com.obtatec.database.framework.Column;
import com.obtatec.database.framework.Database;
import com.obtatec.database.framework.DatabaseFactory;
import com.obtatec.database.framework.DatabaseUtils;
import com.obtatec.database.framework.Table;
import com.obtatec.database.framework.TableConfig;
import com.obtatec.database.framework.query.Where;
import com.obtatec.push.AbstractPushReceiver;
import com.obtatec.push.PushAgent;
import com.obtatec.push.PushAgentFactory;
import com.obtatec.push.sdk.SettingPush;
import com.obtatec.push.sdk.SettingPushImpl;
import com.obtatec.stubs.PushEngineServiceStub;
import com.obtatec.stubs.SettingsProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The README's example: an app's use of the library, run under Robolectric, the host. The host's
 * part is the stand-ins from stubs/ and handing the recorded service intent to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        // A SQL database with a simple cache over it, a table from a TableConfig, a query.
        Database database = DatabaseFactory.newSimpleCacheDatabase(
                DatabaseFactory.newSQLDatabase(context, "example.db", 1));
        TableConfig.Builder config = new TableConfig.Builder();
        config.setName("contact");
        Column.Builder column = new Column.Builder();
        config.addColumn(column.setColumnName("name").setAttribute(Column.Attribute.STRING)
                .build());
        config.addColumn(column.setColumnName("age").setAttribute(Column.Attribute.INTEGER)
                .build());
        config.setPrimaryKey("name");
        Table table = database.getTable(config.build());
        ContentValues contact = new ContentValues();
        contact.put("name", "Ann");
        contact.put("age", 34);
        table.insert(contact);
        contact.put("name", "Bob");
        contact.put("age", 27);
        table.insert(contact);
        Cursor cursor = table.query(Where.obtain(Where.SingleType.GREATER_THAN, "age", "30"));
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            System.out.println("age > 30: " + cursor.getString(0));
        }
        cursor.close();
        DatabaseUtils.closeDatabase(database);

        // The push SDK on a device without GPE: register, then set tags.
        IntentFilter filter = new IntentFilter(Intents.ACTION_SEND_REGISTRATION);
        filter.addAction(Intents.ACTION_SEND_TAGS);
        context.registerReceiver(new Receiver(), filter, Context.RECEIVER_EXPORTED);
        PushAgent agent = PushAgentFactory.getInstance(context);
        agent.register();
        runEngine();
        System.out.println("getRid(): " + agent.getRid());
        agent.setTags("news", "sport");
        runEngine();

        // SettingPush: the app's switch, through the settings provider that lists the app.
        Robolectric.setupContentProvider(SettingsProviderStub.class, Providers.AUTHOURITY);
        ContentValues row = new ContentValues();
        row.put(Providers.Column.PACKAGE, context.getPackageName());
        row.put(Providers.Column.SWITCH, 1);
        context.getContentResolver().insert(Providers.CONTENT_URI, row);
        SettingPush setting = SettingPushImpl.getInstance(context);
        setting.setAppPushSwitchEnable(context.getPackageName(), false);
        System.out.println("app switch: "
                + setting.isAppPushSwitchEnable(context.getPackageName()));
    }

    /** The host's part: the engine stand-in takes the request that the agent started. */
    private static void runEngine() {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PushEngineServiceStub.class, request).create()
                .startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's receiver: it prints what the engine answers. */
    public static class Receiver extends AbstractPushReceiver {
        public void onRegistrationIdSuccese(String rid) {
            System.out.println("registered, rid: " + rid);
        }

        public void onSetTagsComplete(String[] successTags, String[] failedTags) {
            System.out.println("tags set: " + Arrays.toString(successTags));
        }

        // The rest of the callbacks are not used here.
        public void onUnregistrationIdSuccese(String rid) {}
        public void onFailed(String error) {}
        public void onDelTagsComplete(String[] successTags, String[] failedTags) {}
        public void noRidToSetTag(String[] failedTags) {}
        public void tagIllegalArgument(String[] failedTags) {}
        public void excessTagsMaxCount(String[] failedTags) {}
        public void onReceiveMessage(String message) {}
        public void onGetAllTags(String[] tags) {}
    }
}
