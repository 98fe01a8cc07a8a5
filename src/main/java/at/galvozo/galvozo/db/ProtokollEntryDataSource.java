/*
 * Singleton data access for the activities table. Callers open(), then read all entries,
 * bulk-insert a list, or delete everything, and close() afterwards. A reference count keeps one
 * database handle across nested pairs. Rows map to ProtokollEntry by activity id, end time and
 * name; the autoincrement id is not read back.
 */
package at.galvozo.galvozo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import at.galvozo.galvozo.model.ProtokollEntry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ProtokollEntryDataSource {

    private static ProtokollEntryDataSource instance;

    private AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase database;
    private DataBaseHelper dbHelper;

    private ProtokollEntryDataSource(Context context){
        dbHelper = new DataBaseHelper(context);
    }

    /**
     * Synchronized so concurrent first calls create one instance; only the first call's context is
     * kept.
     */
    public static synchronized ProtokollEntryDataSource getInstance(Context context) {
        if (instance == null){
            instance = new ProtokollEntryDataSource(context);
        }

        return instance;
    }

    public synchronized void open() throws SQLException {
        // Only the first open obtains the handle; later calls just increase the count.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            database = dbHelper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        // The handle closes only when every open has been matched by a close.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            database.close();

        }
    }

    public List<ProtokollEntry> getAllProtokollEntry(){
        List<ProtokollEntry> protokollEntries = new ArrayList<>();

        // No selection, ordering or limit is given, so every row is returned in SQLite's default
        // order.
        Cursor cursor = database.query(DataBaseHelper.Tables.activities.toString(),
                DataBaseHelper.Activity_properties.names(), null, null, null, null, null);

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            protokollEntries.add(cursorToProtokollEntry(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return protokollEntries;
    }


    public void deleteAllProtokollEntry(){
        database.delete(DataBaseHelper.Tables.activities.toString(), null, null);
        // Clearing the sequence record makes the next autoincrement id start at 1 again.
        database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name = '"+ DataBaseHelper.Tables.activities+"'");
    }

    public void saveProtokollEntries(List<ProtokollEntry> protokollEntries){
        String sql = "Insert into " + DataBaseHelper.Tables.activities
                + " (" + DataBaseHelper.Activity_properties.activity_id + ", "
                + DataBaseHelper.Activity_properties.activity_name + ", "
                + DataBaseHelper.Activity_properties.activity_endtime
                + ") VALUES  (?, ?, ?)";
        // The statement is compiled once and rebound for each entry instead of being parsed per
        // row.
        SQLiteStatement statement = database.compileStatement(sql);

        database.beginTransaction();
        try {
            for(ProtokollEntry protokollEntry: protokollEntries){
                // Entries with an empty name are skipped; a null name throws here and ends the
                // transaction without commit.
                if(!protokollEntry.activtyName.isEmpty()){
                    //avoid inserting rows with empty  protokollEntry name
                    statement.clearBindings();
                    statement.bindLong(1, protokollEntry.activtyID);
                    statement.bindString(2, protokollEntry.activtyName);
                    statement.bindLong(3, protokollEntry.endtime);
                    statement.execute();
                }
            }

            // Without this, endTransaction rolls back every insert of the call, so an exception
            // mid-loop leaves no new rows.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is closed after the transaction ends, on success and on failure.
            statement.close();
        }
    }

    private ProtokollEntry cursorToProtokollEntry(Cursor cursor) {
        // Columns are looked up by name, so the projection order does not matter. The arguments
        // are passed as activity id, end time, name.
        return new ProtokollEntry(cursor.getInt(cursor.getColumnIndex(DataBaseHelper.Activity_properties.activity_id.toString())),
        cursor.getLong(cursor.getColumnIndex(DataBaseHelper.Activity_properties.activity_endtime.toString())),
        cursor.getString(cursor.getColumnIndex(DataBaseHelper.Activity_properties.activity_name.toString())));
    }
}
