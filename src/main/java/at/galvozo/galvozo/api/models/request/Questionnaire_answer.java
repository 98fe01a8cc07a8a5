/*
 * Builds one questionnaire's answers as a list of flat strings, each a run of "key{value|"
 * segments. The constructor seeds a placeholder. setFinishDate adds a date/time entry, and
 * setAnswers walks the question list from QuestionsUtil, reading each value from a
 * QuestionnaireAnswer by question id. Entries are appended in the order these methods are called.
 * Some sleep answers arrive as two '|'-separated parts and are split or joined before writing. The
 * light times are also kept in transient fields for local use.
 */
package at.galvozo.galvozo.api.models.request;

import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.model.QuestionnaireAnswer;
import at.galvozo.galvozo.model.questionnaire.BaseQuestion;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.questionnaire.QuestionsUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Questionnaire_answer {

    private static final String PREFIX_DATE = "datum_";
    private static final String PREFIX_TIME = "uhrzeit_";
    /**
     * A question separator ends a key and an answer separator ends its value, so a question "q1"
     * answered "3" is written as "q1{3|".
     */
    private static final String SEPERTOR_QUESTION = "{";
    private static final String SEPERTOR_ANSWER = "|";

    /**
     * The list keeps its append order: the placeholder first, then entries from setFinishDate and
     * setAnswers in the order they are called.
     */
    public List<String> answers = new ArrayList<>();
    public int type;
    public String starttime;
    // transient: not serialized for the backend
    public transient String licht_an;
    // transient: not serialized for the backend
    public transient String licht_aus;

    public Questionnaire_answer(){
        // placeholder first answer
        answers.add("999");
    }

    /**
     * The type parameter is the argument, not the field, and the field is left unchanged. For
     * example, with date D the sleep case writes "datum_indschlaf{<D as
     * dd.MM.yyyy>|uhrzeit_indschlaf{<D as HH:mm>|". For any other type the builder stays empty,
     * and an empty string is still appended.
     */
    public void setFinishDate(int type, String date){
        StringBuilder startdate = new StringBuilder();

        if(type == Questionnaire.Q_SLEEP){
            startdate.append(PREFIX_DATE);
            startdate.append("indschlaf");
            startdate.append(SEPERTOR_QUESTION);
            startdate.append(DateUtil.convertDate(date, "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy"));
            startdate.append(SEPERTOR_ANSWER);
            startdate.append(PREFIX_TIME);
            startdate.append("indschlaf");
            startdate.append(SEPERTOR_QUESTION);
            startdate.append(DateUtil.convertDate(date, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm"));
            startdate.append(SEPERTOR_ANSWER);

        } else if(type == Questionnaire.Q_BBS){
            startdate.append(PREFIX_DATE);
            startdate.append("bbs");
            startdate.append(SEPERTOR_QUESTION);
            startdate.append(DateUtil.convertDate(date, "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy"));
            startdate.append(SEPERTOR_ANSWER);
            startdate.append(PREFIX_TIME);
            startdate.append("bbs");
            startdate.append(SEPERTOR_QUESTION);
            startdate.append(DateUtil.convertDate(date, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm"));
            startdate.append(SEPERTOR_ANSWER);
        }

        answers.add(startdate.toString());
    }

    /**
     * The parameter named answers hides the list field, so the output list is reached as
     * this.answers. BBS produces one entry covering every BBS question, while any other type
     * writes the sleep questions split into two entries.
     */
    public void setAnswers(int type, QuestionnaireAnswer answers, String startdate){
        if(type == Questionnaire.Q_BBS){
            List<BaseQuestion> questions = QuestionsUtil.getBBSQuestions();
            StringBuilder answersTmp = new StringBuilder();

            for (BaseQuestion question : questions){
                answersTmp.append(question.id);
                answersTmp.append(SEPERTOR_QUESTION);
                // Values are appended as they are; if the lookup yields null, StringBuilder writes
                // the text "null".
                answersTmp.append(answers.answers.get(question.id));
                answersTmp.append(SEPERTOR_ANSWER);
            }

            this.answers.add(answersTmp.toString());
        } else {
            List<BaseQuestion> questions = QuestionsUtil.getSleepQuestions();
            StringBuilder answersTmp = new StringBuilder();

            for (BaseQuestion question : questions){

                Timber.i("%s : %s", question.id, answers.answers.get(question.id));
                // The stored value must hold two parts, lights-off then lights-on. For example,
                // "23:00|07:00" with start date S writes "lausdatum6{S|laus6{23:00|lan6{07:00|".
                if(question.id.equals("lausdatum6")){
                    // -> Lichter an und aus Uhrzeiten splitten
                    String[] light = answers.answers.get(question.id).split("\\|");

                    answersTmp.append(question.id);
                    answersTmp.append(SEPERTOR_QUESTION);
                    answersTmp.append(startdate);
                    answersTmp.append(SEPERTOR_ANSWER);

                    answersTmp.append("laus6");
                    answersTmp.append(SEPERTOR_QUESTION);
                    answersTmp.append(light[0]);
                    answersTmp.append(SEPERTOR_ANSWER);

                    answersTmp.append("lan6");
                    answersTmp.append(SEPERTOR_QUESTION);
                    answersTmp.append(light[1]);
                    answersTmp.append(SEPERTOR_ANSWER);

                    // Start date and time are joined with a space, e.g. S + " 23:00".
                    licht_aus = startdate + " " + light[0];
                    licht_an = startdate + " " + light[1];
                } else if(question.id.equals("awake8")){
                    // The two parts are written under two keys, awake8 and wake8, e.g. "3|2" gives
                    // "awake8{3|wake8{2|".
                    String[] awake = answers.answers.get(question.id).split("\\|");
                    answersTmp.append(question.id);
                    answersTmp.append(SEPERTOR_QUESTION);
                    answersTmp.append(awake[0]);
                    answersTmp.append(SEPERTOR_ANSWER);
                    answersTmp.append("wake8");
                    answersTmp.append(SEPERTOR_QUESTION);
                    answersTmp.append(awake[1]);
                    answersTmp.append(SEPERTOR_ANSWER);
                } else if(question.id.equals("tst9")){
                    String[] awake = answers.answers.get(question.id).split("\\|");
                    answersTmp.append(question.id);
                    answersTmp.append(SEPERTOR_QUESTION);
                    // The two parts are joined with a colon, e.g. "7|30" becomes "tst9{7:30|".
                    answersTmp.append(awake[0]+":"+awake[1]);
                    answersTmp.append(SEPERTOR_ANSWER);
                } else if(question.id.equals("wun11")){
                    String[] awake = answers.answers.get(question.id).split("\\|");
                    answersTmp.append(question.id);
                    answersTmp.append(SEPERTOR_QUESTION);
                    // Same colon join as for tst9.
                    answersTmp.append(awake[0]+":"+awake[1]);
                    answersTmp.append(SEPERTOR_ANSWER);
                }
                else {
                    answersTmp.append(question.id);
                    answersTmp.append(SEPERTOR_QUESTION);
                    answersTmp.append(answers.answers.get(question.id));
                    answersTmp.append(SEPERTOR_ANSWER);
                    // the comment question closes the first answer block
                    if(question.id.equals("note5")){
                        this.answers.add(answersTmp.toString());
                        Timber.i(answersTmp.toString());
                        // A new builder makes the questions after note5 form a second entry.
                        answersTmp = new StringBuilder();
                    }
                }
            }

            Timber.i(answersTmp.toString());
            // Holds the questions after note5, or all sleep questions if none has the id note5.
            this.answers.add(answersTmp.toString());
        }


    }

}
