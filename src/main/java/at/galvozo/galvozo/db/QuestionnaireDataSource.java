/*
 * Singleton access to the questionnaires table, which stores one row per answered question, tagged
 * with a questionnaire id and a timestamp. saveAllQuestions writes a whole questionnaire in one
 * transaction. getAllQUuestionsWithID folds the rows for one id back into a single
 * QuestionnaireAnswer. It uses the same reference-counted open/close as the other data sources, so
 * open() must precede any query.
 */
package at.galvozo.galvozo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import at.galvozo.galvozo.model.QuestionnaireAnswer;
import at.galvozo.galvozo.model.questionnaire.BaseQuestion;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class QuestionnaireDataSource {

    private static QuestionnaireDataSource instance;

    private AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase database;
    private DataBaseHelper dbHelper;

    private QuestionnaireDataSource(Context context){
        dbHelper = new DataBaseHelper(context);
    }

    public static synchronized QuestionnaireDataSource getInstance(Context context) {
        if (instance == null){
            instance = new QuestionnaireDataSource(context);
        }

        return instance;
    }

    public synchronized void open() throws SQLException {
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

    /**
     * Returns null when no row has this id; otherwise returns one QuestionnaireAnswer holding
     * every matching row.
     */
    public QuestionnaireAnswer getAllQUuestionsWithID(int ID) {

        String[] whereArgs = { String.valueOf(ID) };
        // Sorting by the autoincrement id replays answers in insertion order, so a repeated
        // question id is added last by its latest row.
        Cursor cursor = database.query(DataBaseHelper.Tables.questionnaires.toString(),
                DataBaseHelper.Questionnaire_properties.names(), DataBaseHelper.Questionnaire_properties.questionnaire_id + "=?", whereArgs , null, null,
                DataBaseHelper.Questionnaire_properties.id.toString() + " asc");

        cursor.moveToFirst();
        QuestionnaireAnswer questionnaireAnswer = null;
        while (!cursor.isAfterLast()) {
            // The first call creates the answer object from the row's questionnaire id; later
            // calls add into that same object.
            questionnaireAnswer = cursorToQuestionEntry(cursor, questionnaireAnswer);
            cursor.moveToNext();
        }

        cursor.close();

        return questionnaireAnswer;
    }

    public void deleteAllQuestionEntry(){
        database.delete(DataBaseHelper.Tables.questionnaires.toString(), null, null);
        //reset counter for ids
        database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name = '"+ DataBaseHelper.Tables.questionnaires+"'");
    }

    /**
     * Only this questionnaire's rows are deleted, but the table's whole sequence record is
     * cleared; SQLite then continues ids after the largest one still present.
     */
    public void deleteQuestionWithID(int ID){
        String[] whereArgs = { String.valueOf(ID) };
        database.delete(DataBaseHelper.Tables.questionnaires.toString(), DataBaseHelper.Questionnaire_properties.questionnaire_id + "=?", whereArgs);
        database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name = '"+ DataBaseHelper.Tables.questionnaires+"'");
    }

    public void saveAllQuestions(List<BaseQuestion> questions, long timestamp, int questionnaireID){

        String sql = "Insert into " + DataBaseHelper.Tables.questionnaires
                + " (" + DataBaseHelper.Questionnaire_properties.questionnaire_id + ", "
                + DataBaseHelper.Questionnaire_properties.question_filled_time + ", "
                + DataBaseHelper.Questionnaire_properties.question_class + ", "
                + DataBaseHelper.Questionnaire_properties.question_id + ", "
                + DataBaseHelper.Questionnaire_properties.question_answer
                + ") VALUES  (?, ?, ?, ?, ?)";
        SQLiteStatement statement = database.compileStatement(sql);

        database.beginTransaction();
        try {
            for(BaseQuestion question: questions){
                statement.clearBindings();
                statement.bindLong(1,questionnaireID);
                // Every row of one save shares the same timestamp.
                statement.bindLong(2, timestamp);
                // Class.toString gives "class " followed by the fully qualified name; this class
                // stores it but never reads it back.
                statement.bindString(3,question.getClass().toString());
                statement.bindString(4, question.id);
                // SQLiteStatement.bindString rejects null with IllegalArgumentException, which
                // ends the transaction without committing any row.
                statement.bindString(5, question.getAnswer());
                statement.execute();
            }

            // Marking success before endTransaction commits all rows of this questionnaire at
            // once.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            statement.close();
        }
    }

    private QuestionnaireAnswer cursorToQuestionEntry(Cursor cursor, QuestionnaireAnswer questionnaireAnswer) {
        if(questionnaireAnswer == null){
            // The questionnaire id is read from the first row only; getInt parses the stored text
            // value.
            int questionnaire_id = cursor.getInt(cursor.getColumnIndex(DataBaseHelper.Questionnaire_properties.questionnaire_id.toString()));
            questionnaireAnswer = new QuestionnaireAnswer(questionnaire_id);
        }

        String answer = cursor.getString(cursor.getColumnIndex(DataBaseHelper.Questionnaire_properties.question_answer.toString()));
        String id = cursor.getString(cursor.getColumnIndex(DataBaseHelper.Questionnaire_properties.question_id.toString()));

        questionnaireAnswer.addAnswers(id, answer);

        return questionnaireAnswer;
    }
}
