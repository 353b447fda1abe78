/*
 * Keeps one SQLite row per file name, holding its path, total size and bytes written.
 * DownloadManager reads the row before a download to choose where to resume, and writes it during
 * and after. Both methods are synchronized, so reads and writes from different threads do not
 * interleave on the helper.
 */
package com.beldano.sdk.util.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldano.sdk.bean.ProgressBean;

/**
 * How far each download got, by file name, so that a download can resume and a finished file can
 * be found again.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "aw_download.db";
    private static final String TABLE = "download_progress";

    public DownloadDbHelper(Context context) {
        // The schema is version 1; raising the version runs onUpgrade, which drops all stored
        // progress.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // file_name is the primary key, so two files with the same name in different directories
        // share one row.
        db.execSQL("CREATE TABLE " + TABLE + " (file_name TEXT PRIMARY KEY, path TEXT, size INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * The stored progress of the file, or null when it was never downloaded.
     */
    public synchronized ProgressBean findProgressByFileName(String fileName) {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT path, size, progress FROM " + TABLE + " WHERE file_name = ?", new String[]{fileName})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ProgressBean bean = new ProgressBean();
            bean.setFileName(fileName);
            bean.setPath(cursor.getString(0));
            bean.setSize(cursor.getLong(1));
            bean.setProgress(cursor.getLong(2));
            return bean;
        }
    }

    /**
     * Stores the bean's progress, replacing what was stored for its file.
     */
    public synchronized void saveProgress(ProgressBean bean) {
        ContentValues values = new ContentValues();
        values.put("file_name", bean.getFileName());
        values.put("path", bean.getPath());
        values.put("size", bean.getSize());
        values.put("progress", bean.getProgress());
        try (SQLiteDatabase db = getWritableDatabase()) {
            // CONFLICT_REPLACE turns an insert on an existing file_name into a replacement of the
            // whole row, so this works as an upsert.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
