/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper (its native libraries exist
 * only for Android devices). It hands on to android.database.sqlite.SQLiteOpenHelper, which keeps
 * the version and calls onCreate / onUpgrade with the stand-in SQLiteDatabase. The password is
 * accepted and NOT used: the database file is not encrypted. Only the members the app calls.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper ayudante;

    public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
        ayudante = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public SQLiteDatabase getWritableDatabase(String password) {
        return new SQLiteDatabase(ayudante.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase(String password) {
        return new SQLiteDatabase(ayudante.getReadableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
