package com.ais.backrun;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local table of scanned packages, one row per package, so a scan result can be shown again
 * without a connection.
 */
public class MpDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "malware.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PACKAGES = "packages";
    private static final String KEY_PACKAGE = "package_name";
    private static final String KEY_DETECTED = "malware_detected";
    private static final String KEY_DESC = "malware_desc";

    public MpDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PACKAGES + " (" + KEY_PACKAGE + " TEXT PRIMARY KEY, "
                + KEY_DETECTED + " TEXT, " + KEY_DESC + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the stored verdict of the package, or null when it was never scanned.
     */
    public MalwareDb readPackage(String packageName) {
        Cursor cursor = getReadableDatabase().query(TABLE_PACKAGES, new String[]{KEY_DETECTED, KEY_DESC},
                KEY_PACKAGE + " = ?", new String[]{packageName}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new MalwareDb(cursor.getString(0), cursor.getString(1));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the verdict of the package, replacing any earlier one.
     */
    public void savePackage(String packageName, String malwareDetected, String malwareDesc) {
        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE, packageName);
        values.put(KEY_DETECTED, malwareDetected);
        values.put(KEY_DESC, malwareDesc);
        getWritableDatabase().replace(TABLE_PACKAGES, null, values);
    }
}
