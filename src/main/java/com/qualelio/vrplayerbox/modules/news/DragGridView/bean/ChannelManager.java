/*
 * Persists news channels in SQLHelper's table and reads them back as two lists, user channels
 * (selected 1) and other channels (selected 0). getManage returns one shared instance and rebuilds
 * it whenever a different SQLHelper is passed in. read checks the total row count before
 * filtering. An empty table yields a copy of the matching static list; otherwise it yields the
 * rows with that selected value, ordered by orderId. save only inserts and deletes nothing, so
 * rows already in the table stay beside the new ones; deleteAllChannel is the only call here that
 * clears them.
 */
package com.qualelio.vrplayerbox.modules.news.DragGridView.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualelio.vrplayerbox.modules.news.DragGridView.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the channels in table channel. While the table is empty (it is cleared at start), the lists from
 * the server in userChannelList / otherChannelList stand for it.
 */
public class ChannelManager {
    /**
     * Static, so every ChannelManager instance shares these two lists; read hands out copies of
     * them only while the table has no rows.
     */
    public static List<ChannelItem> userChannelList = new ArrayList<>();
    public static List<ChannelItem> otherChannelList = new ArrayList<>();
    private static ChannelManager manager;
    private final SQLHelper helper;

    private ChannelManager(SQLHelper helper) {
        this.helper = helper;
    }

    public static synchronized ChannelManager getManage(SQLHelper helper) {
        // Passing a different SQLHelper replaces the shared instance, so later calls use the new
        // helper's database.
        if (manager == null || manager.helper != helper) {
            manager = new ChannelManager(helper);
        }
        return manager;
    }

    public void deleteAllChannel() {
        helper.getWritableDatabase().delete(SQLHelper.tableName, null, null);
    }

    public List<ChannelItem> getUserChannel() {
        return read(1, userChannelList);
    }

    public List<ChannelItem> getOtherChannel() {
        return read(0, otherChannelList);
    }

    public void saveUserChannel(List<ChannelItem> channels) {
        save(channels, 1);
    }

    public void saveOtherChannel(List<ChannelItem> channels) {
        save(channels, 0);
    }

    private ArrayList<ChannelItem> read(int selected, List<ChannelItem> fallback) {
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<ChannelItem> list = new ArrayList<>();
        Cursor all = db.query(SQLHelper.tableName, new String[]{"count(*)"}, null, null, null, null, null);
        // If the count query returns no row, moveToFirst is false and empty stays false, so the
        // selected query runs. For example, 0 rows returns the fallback copy, and 5 rows runs the
        // filtered query.
        boolean empty = all.moveToFirst() && all.getInt(0) == 0;
        all.close();
        if (empty) {
            // Copied rather than returned directly, so a caller that edits the result leaves the
            // static list unchanged.
            list.addAll(fallback);
            return list;
        }
        Cursor c = db.query(SQLHelper.tableName, null, SQLHelper.selectedColumn + "=?",
                new String[]{String.valueOf(selected)}, null, null, SQLHelper.orderIdColumn);
        while (c.moveToNext()) {
            list.add(new ChannelItem(c.getInt(c.getColumnIndex(SQLHelper.idColumn)),
                    c.getString(c.getColumnIndex(SQLHelper.tagIdColumn)),
                    c.getString(c.getColumnIndex(SQLHelper.nameColumn)),
                    c.getInt(c.getColumnIndex(SQLHelper.orderIdColumn)), selected));
        }
        c.close();
        return list;
    }

    private void save(List<ChannelItem> channels, int selected) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int i = 0; i < channels.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(SQLHelper.idColumn, channels.get(i).getId());
            values.put(SQLHelper.tagIdColumn, channels.get(i).getTagId());
            values.put(SQLHelper.nameColumn, channels.get(i).getName());
            // The order is the 1-based list position: saving [A, B, C] writes 1, 2, 3, so read's
            // ORDER BY orderId gives back the same order.
            values.put(SQLHelper.orderIdColumn, i + 1);
            values.put(SQLHelper.selectedColumn, selected);
            db.insert(SQLHelper.tableName, null, values);
        }
    }
}
