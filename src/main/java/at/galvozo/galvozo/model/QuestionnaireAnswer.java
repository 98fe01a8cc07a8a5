package at.galvozo.galvozo.model;

import java.util.HashMap;

/**
 * helper class for holding answers of a questionnaire  object
 *
 * questionnaire_id identifies the questionnaire
 * answers holds the answers for each question, questions are identified by ids
 */

public class QuestionnaireAnswer {

    public int questionnaire_id;

    /**
     * Maps a question id to its answer.
     */
    public HashMap<String, String> answers;

    public QuestionnaireAnswer(int questionnaire_id) {
        this.questionnaire_id = questionnaire_id;
        this.answers = new HashMap<>();
    }

    /**
     * A second answer for the same question id replaces the earlier one.
     */
    public void addAnswers(String id, String answer) {
        this.answers.put(id, answer);
    }
}
