/*
 * Pages through a questionnaire, one question per page. The question list is chosen by
 * questionnaire type and fixed at construction. Each page's fragment reports answers back through
 * this adapter. answered writes each answer into the shared list, and checkIfAllQuestionsAnswered
 * scans that list for the first gap.
 */
package at.galvozo.galvozo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.model.questionnaire.BaseQuestion;
import at.galvozo.galvozo.ui.questionnaire.QuestionFragment;
import at.galvozo.galvozo.util.questionnaire.QuestionsUtil;

import java.util.List;

public class QuestionnaireViewPagerAdapter extends FragmentStatePagerAdapter implements QuestionsUtil.OnAnswerListener {
    int questionnaireType;
    /**
     * Fixed when the question list is chosen, so the page count never changes afterwards.
     */
    int count;

    QuestionFragment.OnNextQuestionListener onNextQuestionListener;
    List<BaseQuestion> questions;

    public QuestionnaireViewPagerAdapter(FragmentManager fm, int questionnaireType, QuestionFragment.OnNextQuestionListener onNextQuestionListener) {
        super(fm);
        this.questionnaireType = questionnaireType;
        this.onNextQuestionListener = onNextQuestionListener;
        // 124 selects the BBS questionnaire, anything else the sleep questionnaire
        if(questionnaireType == Questionnaire.Q_BBS)
            questions = QuestionsUtil.getBBSQuestions();
        else
            questions = QuestionsUtil.getSleepQuestions();
        count = questions.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Passes this adapter as the answer listener, and flags the final question (index size-1)
        // as the last page.
        return QuestionFragment.getInstance(questions.get(position), this, onNextQuestionListener, position == questions.size() -1);
    }

    @Override
    public int getCount() {
        return count;
    }

    public List<BaseQuestion> getQuestions() {
        return questions;
    }

    @Override
    public void answered(BaseQuestion baseQuestion, String answer) {
        // get position in the list and set the given answer
        int index = questions.indexOf(baseQuestion);
        questions.get(index).setAnswer(answer);
    }

    /**
     * Returns the index of the first unanswered question, so the caller can jump to it, or -1 when
     * every question has an answer.
     */
    public int checkIfAllQuestionsAnswered() {
        for(int i = 0; i < questions.size(); i++) {
            if(!questions.get(i).isAnswered())
                return i;
        }
        return -1;
    }
}
