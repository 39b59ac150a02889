/*
 * Binds SimpleSQLiteQuery arguments onto statements compiled directly against the database file
 * the app's content provider uses. It then reads the row back through the content resolver,
 * proving that both paths see the same data and how each argument type is stored.
 */
package app.sqlite;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.ConfigWriter;
import data.RecordingsContract;
import data.sqlite.SimpleSQLiteQuery;

@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

    @Test
    public void simpleQueryBindsOntoTheAppsDatabaseWhichInsertsAndUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigWriter(app).isPopulated(); // the provider creates its database
        // The same file is opened by name; it must exist already, which the isPopulated call
        // ensures.
        SQLiteDatabase db = app.openOrCreateDatabase("my_recordings.db", 0, null);

        // The arguments cover Long, String, Integer, Double, Short, Integer and Byte, so bind must
        // handle each of these boxed types.
        SimpleSQLiteQuery insert = new SimpleSQLiteQuery("insert into stored_recordings (time, file_name, duration,"
                + " dimensions, type, standard, waves) values (?, ?, ?, ?, ?, ?, ?)",
                new Object[] {7L, "a.wav", 3, 1024.0, (short) 2, 8000, (byte) 1});
        // The compiled statement is wrapped so SimpleSQLiteQuery.bind can target it.
        SqliteStatement statement = new SqliteStatement(db.compileStatement(insert.getSql()));
        insert.bind(statement);
        long id = statement.executeInsert();
        statement.close();

        SimpleSQLiteQuery update = new SimpleSQLiteQuery(
                "update stored_recordings set file_name = ?, duration = ? where _id = ?", new Object[] {"b.wav", true, id});
        statement = new SqliteStatement(db.compileStatement(update.getSql()));
        update.bind(statement);
        assertEquals(1, statement.executeUpdateDelete());
        // A Character argument is rejected with IllegalArgumentException before the null statement
        // is ever touched.
        assertThrows(IllegalArgumentException.class, () -> SimpleSQLiteQuery.bindAll(null, new Object[] {'c'}));

        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(RecordingsContract.CONTENT_URI, id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("b.wav", c.getString(c.getColumnIndex("file_name")));
            assertEquals(1, c.getInt(c.getColumnIndex("duration")));
            // The Double 1024.0 reads back as the whole number 1024.
            assertEquals(1024, c.getLong(c.getColumnIndex("dimensions")));
            assertEquals(7, c.getLong(c.getColumnIndex("time")));
        }
        db.close();
    }
}
