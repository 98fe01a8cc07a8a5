/*
 * Defines the two fixed question sets and turns a question into its matching view. getBBSQuestions
 * and getSleepQuestions build a fresh list on each call, so a caller can change one result without
 * affecting later calls. getQuestionView picks a view by the question's exact runtime class, gives
 * it the OnAnswerListener so answers come back as question and answer-key pairs, and then sets the
 * top padding.
 */
package at.galvozo.galvozo.util.questionnaire;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.questionnaire.BaseQuestion;
import at.galvozo.galvozo.model.questionnaire.FillInBlankQuestion;
import at.galvozo.galvozo.model.questionnaire.RatingQuestion;
import at.galvozo.galvozo.model.questionnaire.RatingTextQuestion;
import at.galvozo.galvozo.util.ViewUtils;
import at.galvozo.galvozo.view.FillInBlankTextView;
import at.galvozo.galvozo.view.RatingTextView;
import at.galvozo.galvozo.view.RatingView;

import java.util.ArrayList;
import java.util.List;

public class QuestionsUtil {

	/**
	 * The answer count given to each BBS rating question; the sleep rating questions pass 6
	 * instead.
	 */
	final static int numberAnswers = 7;

	public static List<BaseQuestion> getBBSQuestions(){
		// The double-brace initializer makes an anonymous ArrayList subclass holding the 16
		// questions in order, BBS1 to BBS16.
		return new ArrayList<BaseQuestion>(){{
			// Only this first item passes a hint resource; the other BBS items pass -1. All BBS
			// items pass 1 as the last argument, while the sleep rating items pass 0.
			add(new RatingQuestion("BBS1", numberAnswers, R.string.calm, R.string.nervous, R.string.i_am_feeling, R.string.hint_question, 1));
			add(new RatingQuestion("BBS2", numberAnswers, R.string.tired, R.string.fresh, R.string.i_am_feeling, -1, 1));
			add(new RatingQuestion("BBS3", numberAnswers, R.string.loquacious, R.string.reticent, R.string.i_am_feeling, -1, 1));
			add(new RatingQuestion("BBS4", numberAnswers, R.string.inattentive, R.string.attentive, R.string.i_am_feeling, -1, 1));

			add(new RatingQuestion("BBS5", numberAnswers, R.string.unbalanced, R.string.balenced, R.string.i_am_feeling, -1, 1));
			add(new RatingQuestion("BBS6", numberAnswers, R.string.invigorated, R.string.enfeebled, R.string.i_am_feeling, -1, 1));
			add(new RatingQuestion("BBS7", numberAnswers, R.string.withdrawn, R.string.communicative, R.string.i_am_feeling, -1, 1));
			add(new RatingQuestion("BBS8", numberAnswers, R.string.alert, R.string.abstractedly, R.string.i_am_feeling, -1, 1));

			add(new RatingQuestion("BBS9", numberAnswers, R.string.certain, R.string.uncertain, R.string.i_am_feeling, -1, 1));
			add(new RatingQuestion("BBS10", numberAnswers, R.string.anodyne, R.string.energetic, R.string.i_am_feeling, -1, 1));
			add(new RatingQuestion("BBS11", numberAnswers, R.string.outgoing, R.string.shy, R.string.i_am_feeling, -1, 1));
			add(new RatingQuestion("BBS12", numberAnswers, R.string.not_concentrated, R.string.concentrated, R.string.i_am_feeling, -1, 1));

			add(new RatingQuestion("BBS13", numberAnswers, R.string.scary, R.string.not_scary, R.string.i_am_feeling, -1, 1));
			add(new RatingQuestion("BBS14", numberAnswers, R.string.healthy, R.string.sick, R.string.i_am_feeling, -1, 1));

			add(new RatingQuestion("BBS15", numberAnswers, R.string.solitary, R.string.social, R.string.i_am_feeling, -1, 1));
			add(new RatingQuestion("BBS16", numberAnswers, R.string.determined, R.string.deflectable, R.string.i_am_feeling, -1, 1));
		}};
	}

	public static List<BaseQuestion> getSleepQuestions() {
		return new ArrayList<BaseQuestion>(){{
			// As in the BBS set, only the first question carries the hint; the next three pass -1.
			add(new RatingQuestion("traum1", 6, R.string.no_dreams, R.string.many_dreams, R.string.question_dreamed, R.string.hint_question, 0));
			add(new RatingQuestion("mued2", 6, R.string.wide_awake, R.string.dozy, R.string.question_awake,-1, 0));
			add(new RatingQuestion("tiefe3", 6, R.string.light, R.string.deep, R.string.question_sleep_depth,-1, 0));
			add(new RatingQuestion("erhol4", 6, R.string.not_recreative, R.string.very_recreative, R.string.question_sleep_recreative,-1, 0));
			// Takes its answer labels from a string-array resource rather than from a count and
			// two end labels.
			add(new RatingTextQuestion("note5", R.string.question_rate_sleep, R.array.question_rate_sleep_answers));
			// Fill-in questions carry only a key and the resource of the question text.
			add(new FillInBlankQuestion("lausdatum6", R.string.question_light_on_off));
			add(new FillInBlankQuestion("sol7", R.string.question_time_to_sleep));
			add(new FillInBlankQuestion("awake8", R.string.question_times_awake));
			add(new FillInBlankQuestion("tst9", R.string.question_time_slept));
			add(new FillInBlankQuestion("sei10", R.string.question_percentage_slept));
			add(new FillInBlankQuestion("wun11", R.string.question_wanted_sleep));
		}};
	}

	public static View getQuestionView(BaseQuestion baseQuestion, FragmentActivity context, final OnAnswerListener onAnswerListener){
		// Delegates with a top padding of 0 dp.
		return getQuestionView(baseQuestion, context, onAnswerListener, 0);
	}

	public static View getQuestionView(BaseQuestion baseQuestion, FragmentActivity context, final OnAnswerListener onAnswerListener, int paddingTopDip){
		View v;
		// The test compares exact classes rather than using instanceof. Any class other than these
		// two goes to the fill-in branch, so it must be a FillInBlankQuestion or the cast throws
		// ClassCastException.
		if (baseQuestion.getClass().equals(RatingQuestion.class))
			v = getRatingView((RatingQuestion) baseQuestion, context, onAnswerListener);
		else if (baseQuestion.getClass().equals(RatingTextQuestion.class))
			v = getRatingTextView((RatingTextQuestion) baseQuestion, context, onAnswerListener);
		else
			v = getFillInBlankTextView((FillInBlankQuestion) baseQuestion, context, onAnswerListener);

		// setPadding replaces all four sides. Left, right and bottom become 0 whatever the view
		// set itself, and the top becomes the dip value converted to pixels.
		v.setPadding(0, ViewUtils.dpToPixel(paddingTopDip, context), 0, 0);

		return v;
	}

	/**
	 * Builds the view with only a Context, then passes the question and listener through
	 * setViewParameter.
	 */
	private static View getRatingView(RatingQuestion ratingQuestion, Context context, final OnAnswerListener onAnswerListener) {
		RatingView ratingView = new RatingView(context);
		ratingView.setViewParameter(ratingQuestion, onAnswerListener);
		return ratingView;
	}

    private static View getRatingTextView(RatingTextQuestion ratingTextQuestion, Context context, final OnAnswerListener onAnswerListener) {
       RatingTextView ratingTextView = new RatingTextView(context);
	   ratingTextView.setViewParameter(ratingTextQuestion, onAnswerListener);
       return ratingTextView;
    }

	/**
	 * Unlike the two rating views, this view takes the question and listener in its constructor
	 * and needs a FragmentActivity.
	 */
	private static View getFillInBlankTextView(FillInBlankQuestion fillInBlankQuestion, FragmentActivity context, final OnAnswerListener onAnswerListener) {
		return new FillInBlankTextView(context, fillInBlankQuestion, onAnswerListener);
	}


    /**
     * The views call this to report an answer, naming the question and the chosen answer key.
     */
    public interface OnAnswerListener{
        void answered(BaseQuestion question, String answerKey);
    }
}
