/*
 * Holds a fill-in-the-blank question whose answers are kept per field number in a map. Callers set
 * the expected field count, fill fields with setAnswer, and read them back joined or one at a
 * time.
 */
package at.galvozo.galvozo.model.questionnaire;

import java.util.HashMap;

public class FillInBlankQuestion extends BaseQuestion {

    private int numberAnswers;
    public int header = -1;
    public int text;
    public HashMap <Integer,String> answers;

    public FillInBlankQuestion(String id, int text){
        super();
        this.text = text;
        this.id = id;
        answers = new HashMap<>();
    }

    public void setNumberAnswers(int number){
        this.numberAnswers = number;
    }


    @Override
    public String getAnswer(){
        // Joins the values of keys 0 up to size minus one with "|", so {0:"a", 1:"b"} gives "a|b".
        // An empty map gives null.
        String result = null;

        for(int i = 0; i < answers.size(); i++){

            String temp = answers.get(i);

            if(result == null){
                result = temp;
            } else {
                result = result + "|" + temp;
            }
        }
        return result;
    }

    @Override
    public boolean isAnswered() {
        // With numberAnswers 3 and two fields filled, this is false. While the count is still 0,
        // it is false even when answers are present.
        return numberAnswers > 0 && answers.size() == numberAnswers;
    }

    public void setAnswer(int fieldID, String answer){
        answers.put(fieldID, answer);
    }

    public String getSingelAnswer(int index){
        if(answers != null && answers.size()> 0 && answers.containsKey(index)){
            return answers.get(index);
        } else {
            return "";
        }
    }

}
