package at.galvozo.galvozo.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.questionnaire.RatingTextQuestion;
import at.galvozo.galvozo.util.questionnaire.QuestionsUtil;

/**
 * A question answered by choosing one text of a string array, one choice per line.
 */
public class RatingTextView extends LinearLayout {

    TextView tv_header;
    RadioGroup rg_answers;

    public RatingTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_rating_text, this);
        tv_header = (TextView) findViewById(R.id.rating_text_tv_header);
        rg_answers = (RadioGroup) findViewById(R.id.rating_text_rg);
    }

    /**
     * The answer is the 1-based position of the chosen text, so the first of six texts answers "1"
     * and the last "6". A choice marks the question answered. An answer the question already holds
     * is shown as chosen.
     */
    public void setViewParameter(final RatingTextQuestion ratingTextQuestion, final QuestionsUtil.OnAnswerListener onAnswerListener) {
        tv_header.setText(ratingTextQuestion.header);

        String[] answers = getResources().getStringArray(ratingTextQuestion.possible_answers);
        for (int i = 0; i < answers.length; i++) {
            RadioButton rb = new RadioButton(getContext());
            rb.setText(answers[i]);
            rg_answers.addView(rb);
            // Checked only after adding, so the group knows the button's id and unchecks it when
            // another one is chosen.
            if (ratingTextQuestion.isAnswered() && String.valueOf(i + 1).equals(ratingTextQuestion.getAnswer())) {
                rb.setChecked(true);
            }
        }

        rg_answers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int position = group.indexOfChild(group.findViewById(checkedId));
                ratingTextQuestion.isAnswered = true;
                onAnswerListener.answered(ratingTextQuestion, String.valueOf(position + 1));
            }
        });
    }
}
