package at.galvozo.galvozo.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.questionnaire.RatingQuestion;
import at.galvozo.galvozo.util.questionnaire.QuestionsUtil;

/**
 * A rating question: its header, a row of numberOfRatings choices and the labels of the two scale
 * ends under it.
 */
public class RatingView extends LinearLayout {

    TextView tv_header;
    TextView tv_left;
    TextView tv_right;
    RadioGroup rg_ratings;

    public RatingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_rating, this);
        tv_header = (TextView) findViewById(R.id.rating_tv_header);
        tv_left = (TextView) findViewById(R.id.rating_tv_left);
        tv_right = (TextView) findViewById(R.id.rating_tv_right);
        rg_ratings = (RadioGroup) findViewById(R.id.rating_rg);
    }

    /**
     * The answer is the chosen position counted from the question's offset, so a 7-point scale
     * with offset 1 answers "1" to "7" and a 6-point scale with offset 0 answers "0" to "5". A
     * choice marks the question answered. An answer the question already holds is shown as
     * chosen.
     */
    public void setViewParameter(final RatingQuestion ratingQuestion, final QuestionsUtil.OnAnswerListener onAnswerListener) {
        if (ratingQuestion.header != -1) {
            tv_header.setText(ratingQuestion.header);
        } else {
            tv_header.setVisibility(GONE);
        }
        tv_left.setText(ratingQuestion.left);
        tv_right.setText(ratingQuestion.right);

        for (int i = 0; i < ratingQuestion.numberOfRatings; i++) {
            RadioButton rb = new RadioButton(getContext());
            rb.setText(String.valueOf(i + ratingQuestion.offset));
            rg_ratings.addView(rb, new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            // Checked only after adding, so the group knows the button's id and unchecks it when
            // another one is chosen.
            if (ratingQuestion.isAnswered() && rb.getText().toString().equals(ratingQuestion.getAnswer())) {
                rb.setChecked(true);
            }
        }

        rg_ratings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int position = group.indexOfChild(group.findViewById(checkedId));
                ratingQuestion.isAnswered = true;
                onAnswerListener.answered(ratingQuestion, String.valueOf(position + ratingQuestion.offset));
            }
        });
    }
}
