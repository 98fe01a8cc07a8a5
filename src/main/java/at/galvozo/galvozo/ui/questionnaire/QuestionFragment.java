/*
 * Shows one question as a pager page. getInstance hands in the question and two listeners,
 * onCreateView binds the layout, and setUpViews fills the hint and embeds the answer view built by
 * QuestionsUtil. When the system re-creates the page without those fields, onCreateView rebuilds
 * them from the hosting QuestionnaireActivity's adapter, using the position stored in
 * onSaveInstanceState. The bottom button asks the listener for the next question, or on the last
 * page reports that the questionnaire is finished.
 */
package at.galvozo.galvozo.ui.questionnaire;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.QuestionnaireViewPagerAdapter;
import at.galvozo.galvozo.model.questionnaire.BaseQuestion;
import at.galvozo.galvozo.util.questionnaire.QuestionsUtil;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

public class QuestionFragment extends Fragment {

    /**
     * Bundle key for this page's index in the adapter's question list, written on save and read on
     * re-creation.
     */
    private static final String KEY_POSITION = "at.galvozo.galvozo.ui.questionnaire.QuestionFragment.KEY_POSITION";
    BaseQuestion baseQuestion;
    QuestionsUtil.OnAnswerListener onAnswerListener;
    LinearLayout ll;
    @InjectView(R.id.question_v_ll_content)
    LinearLayout ll_content;

    @InjectView(R.id.question_btn)
    Button btn;

    OnNextQuestionListener onNextQuestionListener;

    @InjectView(R.id.question_tv_hint)
    TextView tv_hint;

    @InjectView(R.id.question_v_devider_hint)
    View v_devider;

    /**
     * True only for the page whose index is the adapter count minus one; it switches both the
     * button's label and its action.
     */
    boolean isLastQuestion;


    /**
     * Implemented by QuestionnaireActivity: nextQuestion comes from every page but the last,
     * finished only from the last.
     */
    public interface OnNextQuestionListener {
        void nextQuestion(BaseQuestion baseQuestion);
        void finished();
    }

    /**
     * The fields are set directly on the new instance and read later in setUpViews and
     * onButtonCLick. isLastQuestion decides whether the button finishes or advances. A page the
     * system re-creates takes them from the host's pager by the saved position.
     */
    public static QuestionFragment getInstance(BaseQuestion baseQuestion, QuestionsUtil.OnAnswerListener onAnswerListener, OnNextQuestionListener onNextQuestionListener ,boolean isLastQuestion) {
        QuestionFragment questionFragment = new QuestionFragment();
        questionFragment.baseQuestion = baseQuestion;
        questionFragment.onAnswerListener = onAnswerListener;
        questionFragment.onNextQuestionListener = onNextQuestionListener;
        questionFragment.isLastQuestion = isLastQuestion;
        return questionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_quest, container, false);
        ButterKnife.inject(this, v);

        // A null question means the fragment was built without getInstance, so its state is
        // recovered: saved position 4 in an adapter of 5 pages gives question 4 and isLastQuestion
        // true (4 == 5 - 1).
        if (baseQuestion == null) {
            QuestionnaireViewPagerAdapter adapter = ((QuestionnaireActivity) getActivity()).questionnaireViewPagerAdapter;
            int position = savedInstanceState.getInt(KEY_POSITION);
            baseQuestion = adapter.getQuestions().get(position);
            onAnswerListener = adapter;
            onNextQuestionListener = (OnNextQuestionListener) getActivity();
            isLastQuestion = position == adapter.getCount() - 1;
        }

        setUpViews();

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the index of this page's question in the activity adapter's list, the value
        // onCreateView reads back.
        outState.putInt(KEY_POSITION, ((QuestionnaireActivity) getActivity()).questionnaireViewPagerAdapter.getQuestions().indexOf(baseQuestion));
        super.onSaveInstanceState(outState);
    }

    private void setUpViews() {
        // A hint id of zero or less means no hint: the text and divider get zero height, so the
        // answer view moves up; otherwise the id is resolved to text.
        if(baseQuestion.hint <= 0){
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,0);
            layoutParams.setMargins(0,0,0,0);
            tv_hint.setHeight(0);
            tv_hint.setLayoutParams(layoutParams);
            v_devider.setVisibility(View.INVISIBLE);
            v_devider.setLayoutParams(layoutParams);
        } else{
            tv_hint.setText(getString(baseQuestion.hint));
        }
        // Clearing first keeps a single answer view in the container even when the view is set up
        // again.
        ll_content.removeAllViews();
        ll_content.addView(QuestionsUtil.getQuestionView(baseQuestion, getActivity(), onAnswerListener));

        if(isLastQuestion){
            btn.setText(getString(R.string.finish_questionnaire));
        }

    }

    @OnClick(R.id.question_btn)
    public void onButtonCLick(){
        if(isLastQuestion){
            onNextQuestionListener.finished();
        } else{
            onNextQuestionListener.nextQuestion(baseQuestion);
        }
    }

}
