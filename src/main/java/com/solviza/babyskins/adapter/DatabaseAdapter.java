/*
 * Wraps a SQLite database of skins and their categories. The constructor builds a DatabaseHandler,
 * createDatabase asks it to create the database, and open obtains the writable SQLiteDatabase that
 * every query and update then uses through mDb. Callers therefore need open before any read or
 * write, and close releases the handler. Reads turn each cursor row into a Products or Category
 * model, parsing numeric columns from strings, and lists come back sorted by the randomnumber
 * column, ascending. Writes are UPDATE statements built by joining the int arguments into the SQL
 * text.
 */
package com.solviza.babyskins.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solviza.babyskins.helper.DatabaseHandler;
import com.solviza.babyskins.model.Category;
import com.solviza.babyskins.model.Products;

import java.io.IOException;
import java.util.ArrayList;

public class DatabaseAdapter
{
    private static String TAG = "TAG";

    private DatabaseHandler mDbHelper;

    /**
     * Stays null until open() assigns it, so calling any query or update method before open()
     * throws a NullPointerException.
     */
    private SQLiteDatabase mDb;

    private final Context mContext;

    public DatabaseAdapter(Context context)
    {
        this.mContext = context;
        mDbHelper = new DatabaseHandler(mContext);
        Log.d(TAG, "done");
    }

    /**
     * Returns this so calls can be chained, e.g. new DatabaseAdapter(ctx).createDatabase().open().
     */
    public DatabaseAdapter createDatabase() throws SQLException
    {
        try
        {
            Log.d(TAG, "create database");
            mDbHelper.createDataBase();
        }
        catch (IOException mIOException)
        {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            // The IOException is rethrown as java.lang.Error, which is unchecked and is not a
            // SQLException, so a creation failure reaches the caller unless it catches Error or
            // Throwable.
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    public DatabaseAdapter open() throws SQLException
    {
        try
        {
            Log.d(TAG, "Open");
            mDbHelper.openDataBase();
            // The handler is closed between openDataBase and getWritableDatabase, so the handle
            // kept in mDb is the one getWritableDatabase supplies.
            mDbHelper.close();
            mDb = mDbHelper.getWritableDatabase();
        }
        catch (SQLException mSQLException)
        {
            Log.e(TAG, mSQLException.toString());
            // Logged and rethrown unchanged, leaving mDb as it was before the call.
            throw mSQLException;
        }
        return this;
    }

    public void close()
    {
        // Only the helper is closed and mDb keeps its old reference, so later queries need a fresh
        // open().
        mDbHelper.close();
    }

    // Favorite skins
    public void favoriteSkins(int id, int fav) {
        // fav is written as given, with no range check. getFavoriteProducts only returns rows
        // whose favorite equals 1, so favoriteSkins(7, 1) adds row 7 to the favorites and any
        // other value removes it from that list.
        String qry = "update data set favorite = " + fav + " where id=" + id;
        mDb.execSQL(qry);
    }

    // Set skins to purchased
    public void buySkins() {
        // There is no WHERE clause, so every row in data gets pro = 0 in one statement.
        String qry = "update data set pro = " + 0;
        mDb.execSQL(qry);
    }

    // All favorite skins of a category
    public ArrayList<Products> getFavoriteProducts(int cat_id) {
        ArrayList<Products> data = new ArrayList<>();
        Cursor c = mDb.rawQuery("SELECT * FROM data where favorite = 1 and catid =" + cat_id + " order by randomnumber ASC", null);
        // An empty result skips the loop and returns an empty list, never null.
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            do {
                Products model = new Products();
                // Numeric columns are read as strings and parsed, so a null or non-numeric value
                // in any of them throws NumberFormatException and aborts the whole read.
                model.pid = Integer.valueOf(c.getString(c.getColumnIndex("id")));
                model.favorite = Integer.valueOf(c.getString(c.getColumnIndex("favorite")));
                model.pro = Integer.valueOf(c.getString(c.getColumnIndex("pro")));
                model.name = c.getString(c.getColumnIndex("name"));
                model.src = c.getString(c.getColumnIndex("src"));
                model.src2 = c.getString(c.getColumnIndex("src2"));
                model.randomNumber = Integer.valueOf(c.getString(c.getColumnIndex("randomnumber")));
                data.add(model);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return data;
    }

    // All skins of a category
    public ArrayList<Products> getProducts(int cat_id) {
        ArrayList<Products> data = new ArrayList<>();
        // Same row mapping as getFavoriteProducts but without the favorite filter, so both
        // favorites and non-favorites of the category appear.
        Cursor c = mDb.rawQuery("SELECT * FROM data WHERE catid =" + cat_id + " order by randomnumber ASC", null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            do {
                Products model = new Products();
                model.pid = Integer.valueOf(c.getString(c.getColumnIndex("id")));
                model.favorite = Integer.valueOf(c.getString(c.getColumnIndex("favorite")));
                model.pro = Integer.valueOf(c.getString(c.getColumnIndex("pro")));
                model.name = c.getString(c.getColumnIndex("name"));
                model.src = c.getString(c.getColumnIndex("src"));
                model.src2 = c.getString(c.getColumnIndex("src2"));
                model.randomNumber = Integer.valueOf(c.getString(c.getColumnIndex("randomnumber")));
                data.add(model);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return data;
    }

    // All Categories of skins
    public ArrayList<Category> getProductsCategory() {
        ArrayList<Category> data = new ArrayList<>();
        Cursor c = mDb.rawQuery("SELECT * FROM category order by randomnumber ASC", null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            do {
                Category model = new Category();
                model.cid = Integer.valueOf(c.getString(c.getColumnIndex("id")));
                model.name = c.getString(c.getColumnIndex("name"));
                model.img = c.getString(c.getColumnIndex("img"));
                // freeSkin is parsed like the other numeric columns, so a category row with a
                // missing or non-numeric freeSkin aborts the whole list.
                model.freeSkin = Integer.parseInt(c.getString(c.getColumnIndex("freeSkin")));
                model.randomNumber = Integer.valueOf(c.getString(c.getColumnIndex("randomnumber")));
                data.add(model);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return data;
    }

    // Specifying Particular skins Details.
    public Products getProductDetail(int pid) {
        // When no row has this id, this freshly built Products is returned with its default field
        // values rather than null.
        Products model = new Products();
        Cursor c = mDb.rawQuery("SELECT * FROM data where id=" + pid, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            do {
                // Each row replaces model, so if several rows matched, the last one read is the
                // one returned.
                model = new Products();
                model.pid = Integer.valueOf(c.getString(c.getColumnIndex("id")));
                model.favorite = Integer.valueOf(c.getString(c.getColumnIndex("favorite")));
                model.pro = Integer.valueOf(c.getString(c.getColumnIndex("pro")));
                model.name = c.getString(c.getColumnIndex("name"));
                model.src = c.getString(c.getColumnIndex("src"));
                model.src2 = c.getString(c.getColumnIndex("src2"));
                model.randomNumber = Integer.valueOf(c.getString(c.getColumnIndex("randomnumber")));
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return model;
    }

}
