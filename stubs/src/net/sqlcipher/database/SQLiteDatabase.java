/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (its native libraries exist only
 * for Android devices). It hands every call on to android.database.sqlite.SQLiteDatabase. The
 * password is accepted and NOT used: the database file is not encrypted. SQLCipher-only SQL
 * (ATTACH ... KEY, sqlcipher_export) is passed on unchanged and fails as plain SQLite rejects it.
 * Only the members the app calls.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    private final android.database.sqlite.SQLiteDatabase bd;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** SQLCipher loads its natives here; nothing to load. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
    }

    public void rawExecSQL(String sql) {
        bd.execSQL(sql);
    }

    public void execSQL(String sql) {
        bd.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return bd.rawQuery(sql, selectionArgs);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return bd.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return bd.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return bd.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return bd.delete(table, whereClause, whereArgs);
    }

    public boolean isOpen() {
        return bd.isOpen();
    }

    public boolean isReadOnly() {
        return bd.isReadOnly();
    }

    @SuppressWarnings("deprecation")
    public boolean isDbLockedByCurrentThread() {
        return bd.isDbLockedByCurrentThread();
    }

    public String getPath() {
        return bd.getPath();
    }

    public void close() {
        bd.close();
    }
}
