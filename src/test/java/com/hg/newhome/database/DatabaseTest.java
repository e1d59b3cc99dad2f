/*
 * Exercises the GatewayDB, DeviceDB and MusicDB helpers on Robolectric's application context. Each
 * test inserts rows and finds them by the columns they are keyed on. It reads the row id back
 * through idOf, then updates and deletes by that id and checks row counts with count. The device
 * and music tests also close their helper and then query it again, expecting the query to still
 * answer.
 */
package com.hg.newhome.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Moves to the first row without checking the result, so the cursor must hold at least one row
     * or getInt throws.
     */
    private static int idOf(Cursor cursor) {
        cursor.moveToFirst();
        return cursor.getInt(cursor.getColumnIndexOrThrow("id"));
    }

    /**
     * Closes the cursor after counting, so callers must not pass a cursor they still need to read.
     */
    private static int count(Cursor cursor) {
        try (cursor) {
            return cursor.getCount();
        }
    }

    @Test
    public void gatewayRowsAreStoredFoundUpdatedAndDeleted() {
        GatewayDB db = new GatewayDB(context);
        db.insert("10.0.0.5", "SN1", "admin", "888888");
        assertEquals(1, count(db.query("admin", "888888")));
        // The login lookup is case sensitive: "Admin" finds nothing while "admin" found the row.
        assertEquals(0, count(db.query("Admin", "888888")));
        db.update("SN1", "10.0.0.9");
        int id;
        try (Cursor c = db.query("SN1")) {
            id = idOf(c);
            assertEquals("10.0.0.9", c.getString(c.getColumnIndexOrThrow("ip")));
        }
        // The delete is keyed by the row id taken from the serial-number lookup, not by the serial
        // itself.
        db.delete(id);
        assertEquals(0, count(db.query("SN1")));
    }

    @Test
    public void curtainDirectionIsKeptPerGatewayAndDevice() {
        DeviceDB db = new DeviceDB(context);
        db.insert("GW1", 5, 0);
        db.insert("GW1", 6, 1);
        db.insert("GW2", 5, 1);
        // GW1 holds devices 5 and 6, so the count is 2; the GW2 row with the same device number 5
        // is not counted, so rows are told apart by gateway and device together.
        assertEquals(2, count(db.query("GW1")));
        int id;
        try (Cursor c = db.query("GW1", 5)) {
            assertEquals(1, c.getCount());
            id = idOf(c);
        }
        db.update(id, 1);
        try (Cursor c = db.query("GW1", 5)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("direction")));
        }
        db.delete(id);
        assertEquals(0, count(db.query("GW1", 5)));
        db.close();
        // The query after close is expected to still return the GW2 row.
        assertEquals(1, count(db.query("GW2", 5)));
    }

    @Test
    public void musicScenesAreFoundByGroupOrLightAndCleared() {
        MusicDB db = new MusicDB(context);
        db.insert("GW1", 3, "song-1", 7, 30, 1, 10, "07:30", "07:40");
        // The first scene is keyed by group number 3 and this one by the light id string, and each
        // query overload finds only its own kind.
        db.insert("GW1", "hue-2", "song-2", 8, 0, 2, 5, "08:00", "08:05");
        assertEquals(1, count(db.query("GW1", 3)));
        int id;
        try (Cursor c = db.query("GW1", "hue-2")) {
            id = idOf(c);
        }
        db.update(id, "song-3", 9, 15, 0, 20, "09:15", "09:35");
        try (Cursor c = db.query("GW1", "hue-2")) {
            c.moveToFirst();
            assertEquals("song-3", c.getString(c.getColumnIndexOrThrow("musicid")));
            assertEquals(9, c.getInt(c.getColumnIndexOrThrow("timerh")));
        }
        db.delete(id);
        // After the light scene is deleted, only the group scene remains in the unfiltered query.
        assertEquals(1, count(db.query()));
        db.clear();
        db.close();
        assertEquals(0, count(db.query()));
    }
}
