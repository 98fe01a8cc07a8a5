package at.galvozo.galvozo.model.questionnaire;

/**
 * Base of the question types. id is the question key sent to the server; hint is a string
 * resource id, 0 when the question has no hint.
 */
public abstract class BaseQuestion {

    public String id;
    public int hint;
    private String answer;

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    public abstract boolean isAnswered();
}
