/*
 * Opens a SQLite database file named by databaseName that holds one "channel" table. The public
 * column-name constants let other code build queries on that table without repeating strings.
 * onCreate builds the table from those same constants, so renaming a constant changes only the
 * schema of databases created afterwards.
 */
package com.qualelio.vrplayerbox.modules.news.DragGridView.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {
    public static final String databaseName = "database.db";
    public static final int databaseVersion = 1;
    public static final String tableName = "channel";
    public static final String idColumn = "id";
    public static final String tagIdColumn = "tagId";
    public static final String nameColumn = "name";
    public static final String orderIdColumn = "orderId";
    public static final String selectedColumn = "selected";
    private Context context;

    public SQLHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statement uses "if not exists", so running it on a database that already has the
        // table leaves the table and its rows untouched. The autoincrementing _id column is
        // separate from the idColumn value stored in each row.
        db.execSQL("create table if not exists "
                + tableName
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", "
                + idColumn
                + " INTEGER "
                + ", "
                + tagIdColumn
                + " TEXT "
                + ", "
                + nameColumn
                + " TEXT "
                + ", "
                + orderIdColumn
                + " INTEGER "
                + ", "
                + selectedColumn
                + " SELECTED)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because onCreate skips an existing table, an upgrade from an older version keeps the old
        // table and its columns as they were; raising databaseVersion alone does not alter the
        // schema.
        onCreate(db);
    }

}
