/*
 * Process-wide singleton that empties both app tables and their autoincrement records. Callers
 * open() before deleteAll() and close() afterwards. The counter lets nested open/close pairs share
 * one database handle.
 */
package at.galvozo.galvozo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class ClearDataSource {


    private static ClearDataSource instance;

    private AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase database;
    private DataBaseHelper dbHelper;

    private ClearDataSource(Context context){
        dbHelper = new DataBaseHelper(context);
    }

    /**
     * Synchronized so concurrent first calls create one instance; only the first call's context is
     * used.
     */
    public static synchronized ClearDataSource getInstance(Context context) {
        if (instance == null){
            instance = new ClearDataSource(context);
        }

        return instance;
    }

    public synchronized void open() throws SQLException {
        // Only the first open creates the handle, and later calls just count. Each open therefore
        // needs exactly one close.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            database = dbHelper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            database.close();

        }
    }


    public void deleteAll(){
        database.delete(DataBaseHelper.Tables.questionnaires.toString(), null, null);
        // With the table empty and its sqlite_sequence row removed, the next autoincrement id
        // starts again at 1.
        database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name = '"+ DataBaseHelper.Tables.questionnaires+"'");

        database.delete(DataBaseHelper.Tables.activities.toString(), null, null);
        database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name = '"+ DataBaseHelper.Tables.activities+"'");
    }

}
