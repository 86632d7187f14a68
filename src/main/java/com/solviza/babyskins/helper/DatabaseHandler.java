/*
 * Manages a prebuilt SQLite file instead of a schema. createDataBase copies the file from assets
 * into the app's database folder when it is absent, and openDataBase then opens that file
 * read-write. Callers need that order, because opening without the READWRITE call's create flag
 * cannot create a missing file.
 */
package com.solviza.babyskins.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solviza.babyskins.utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHandler extends SQLiteOpenHelper {

    // The shipped database in assets, copied under the same name
    private static final String DB_NAME = "babyskins.db";

    private final Context mContext;
    /**
     * Connection set by openDataBase; close releases it together with any connection the helper
     * itself opened.
     */
    private SQLiteDatabase mDataBase;

    public DatabaseHandler(Context context) {
        super(context, DB_NAME, null, 1);
        this.mContext = context;
    }

    // Copies the database from assets on the first start only, so later starts keep the favourites
    public void createDataBase() throws IOException {
        File dbFile = mContext.getDatabasePath(DB_NAME);
        if (dbFile.exists()) {
            return;
        }
        // The databases folder may not exist yet on a fresh install.
        dbFile.getParentFile().mkdirs();
        InputStream in = mContext.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(dbFile);
        Common.copyFile(in, out);
        in.close();
        out.close();
    }

    public void openDataBase() throws SQLException {
        // Opens the file directly by path instead of through the helper, so onCreate and onUpgrade
        // are not run for this connection.
        mDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null) {
            mDataBase.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the shipped database
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
