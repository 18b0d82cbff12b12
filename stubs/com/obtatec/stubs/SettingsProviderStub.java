/*
 * Every insert, update and delete notifies observers of the passed uri, and each query's cursor
 * watches that uri. The uri selects nothing: every call works on the one table.
 */
package com.obtatec.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obtatec.cloud.gpe.constants.Providers;

/**
 * Stand-in for the device's settings provider at Providers.AUTHOURITY, which holds the push
 * switches in table pushapp with the columns of Providers.Column. It keeps them in an in-memory
 * SQLite database. Register it with
 * Robolectric.setupContentProvider(SettingsProviderStub.class, Providers.AUTHOURITY).
 */
public class SettingsProviderStub extends ContentProvider {
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + Providers.DB_TABLE + "("
                        + Providers.Column._ID + " integer primary key autoincrement, "
                        + Providers.Column.PACKAGE + " text, "
                        + Providers.Column.SWITCH + " integer, "
                        + Providers.Column.IS_DIALOG_SHOWED + " integer, "
                        + Providers.Column.SEEN + " integer, "
                        + Providers.Column.APP_NOTIFICATION_STATE + " integer, "
                        + Providers.Column.SHOW_DIALOG_TIMESTAMP + " integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(Providers.DB_TABLE, projection,
                selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(Providers.DB_TABLE, null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(Providers.DB_TABLE, values, selection,
                selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(Providers.DB_TABLE, selection,
                selectionArgs);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
