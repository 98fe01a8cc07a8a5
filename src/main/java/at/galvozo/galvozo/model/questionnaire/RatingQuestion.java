/*
 * Holds a rating question with a number of ratings, left and right int values, an optional header
 * and an offset. Whether it is answered is a public flag that starts false.
 */
package at.galvozo.galvozo.model.questionnaire;

public class RatingQuestion extends BaseQuestion{

    public int left;
    public int numberOfRatings;
    public int right;
    public int header = -1;

    public boolean isAnswered = false;
    public int offset = 0;


    public RatingQuestion(String id, int numberOfRatings, int left, int right, int header, int hint, int offset) {
        super();
        this.left = left;
        this.numberOfRatings = numberOfRatings;
        this.right = right;
        this.id = id;
        this.hint = hint;
        this.header = header;
        this.offset = offset;
    }

    // constructor without header
    public RatingQuestion(String id, int numberOfRatings, int left, int right, int hint, int offset) {
        // Passes -1 as the header, the same value the field default uses to mark no header.
        this(id,numberOfRatings,left,right,-1,hint,offset);
    }


    @Override
    public boolean isAnswered() {
        return isAnswered;
    }



}
