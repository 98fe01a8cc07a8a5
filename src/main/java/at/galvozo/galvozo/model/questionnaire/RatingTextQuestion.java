/*
 * Holds a text-rating question with a header and a possible-answers value. isAnswered returns a
 * public flag that starts false.
 */
package at.galvozo.galvozo.model.questionnaire;

public class RatingTextQuestion extends BaseQuestion{

    public int possible_answers;
    public int header;
    public boolean isAnswered = false;

    public RatingTextQuestion(String id, final int header, int textPossibleAnswers) {
        super();
        this.possible_answers = textPossibleAnswers;
        this.id = id;
        this.header = header;
    }

    @Override
    public boolean isAnswered() {
        return isAnswered;
    }


}
