/*
 * Defines the SQLite schema for the activities and questionnaires tables through SQLiteOpenHelper.
 * The enums supply the table and column names used both in the create statements and in the data
 * sources' queries, so renaming a constant renames a column. Raising the version triggers
 * onUpgrade.
 */
package at.galvozo.galvozo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "galvozo.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which here
     * discards all stored rows.
     */
    public static final int DATABASE_VERSION = 2;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper calls onCreate once, when the database file does not exist yet.
        database.execSQL(DATABASE_CREATE_ACTIVITIES);
        database.execSQL(DATABASE_CREATE_QUESTIONNAIRE);
    }

    // Method is called during an upgrade of the database,
    // e.g. if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.activities);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.questionnaires);
        // Both tables are rebuilt from the current statements, whatever the old version was, so no
        // rows survive an upgrade.
        onCreate(db);
    }

    public enum Tables{
        activities,
        questionnaires;
    }

    public enum Questionnaire_properties {
        id,
        questionnaire_id,
        question_filled_time,
        question_class,
        question_id,
        question_answer;

        /**
         * Returns the constant names in declaration order, e.g. {"id", "questionnaire_id", ...},
         * for use as a query projection.
         */
        public static String[] names() {
            Questionnaire_properties[] states = values();
            String[] names = new String[states.length];

            for (int i = 0; i < states.length; i++) {
                names[i] = states[i].name();
            }

            return names;
        }
    }

    public enum Activity_properties {
        id,
        activity_id,
        activity_name,
        activity_endtime;

        public static String[] names() {
            Activity_properties[] states = values();
            String[] names = new String[states.length];

            for (int i = 0; i < states.length; i++) {
                names[i] = states[i].name();
            }

            return names;
        }
    }

    /**
     * AUTOINCREMENT makes SQLite record the highest id in sqlite_sequence, which the delete
     * methods clear.
     */
    private static final String DATABASE_CREATE_ACTIVITIES = "create table "
            + Tables.activities
            + "(" + Activity_properties.id + " integer primary key autoincrement, "
            + Activity_properties.activity_id + " integer, "
            + Activity_properties.activity_name + " text, "
            + Activity_properties.activity_endtime + " integer);";

    /**
     * questionnaire_id has text affinity, so the long bound on insert is stored as text and
     * matches the string argument used in lookups.
     */
    private static final String DATABASE_CREATE_QUESTIONNAIRE = "create table "
            + Tables.questionnaires
            + "(" + Questionnaire_properties.id + " integer primary key autoincrement, "
            + Questionnaire_properties.questionnaire_id + " text, "
            + Questionnaire_properties.question_class + " text, "
            + Questionnaire_properties.question_filled_time + " integer, "
            + Questionnaire_properties.question_id + " text, "
            + Questionnaire_properties.question_answer + " text);";
}
