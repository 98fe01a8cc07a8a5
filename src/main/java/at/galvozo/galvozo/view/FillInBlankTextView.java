package at.galvozo.galvozo.view;

import android.app.TimePickerDialog;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import at.galvozo.galvozo.model.questionnaire.FillInBlankQuestion;
import at.galvozo.galvozo.ui.picker.NumberPicker;
import at.galvozo.galvozo.ui.picker.TimePicker;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.questionnaire.QuestionsUtil;

/**
 * The question's sentence with its blanks. Every "___" in the text is one answer field, in order;
 * tapping it opens the time or number picker, and the value picked takes its place.
 */
public class FillInBlankTextView extends TextView {

    private static final String BLANK = "___";
    /**
     * Longest number a blank takes, e.g. minutes awake or a percentage.
     */
    private static final int MAX_NUMBER_SIZE = 3;

    FragmentActivity activity;
    FillInBlankQuestion question;
    QuestionsUtil.OnAnswerListener onAnswerListener;
    /**
     * The text around the blanks: n blanks give n + 1 parts.
     */
    String[] parts;

    public FillInBlankTextView(FragmentActivity activity, FillInBlankQuestion question, QuestionsUtil.OnAnswerListener onAnswerListener) {
        super(activity);
        this.activity = activity;
        this.question = question;
        this.onAnswerListener = onAnswerListener;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Makes the blanks clickable.
        setMovementMethod(LinkMovementMethod.getInstance());

        // The limit -1 keeps an empty part after a blank at the very end of the text.
        parts = activity.getString(question.text).split(BLANK, -1);
        question.setNumberAnswers(parts.length - 1);
        showText();
    }

    /**
     * Builds the sentence with each blank showing its value, or "___" while it has none.
     */
    private void showText() {
        SpannableStringBuilder text = new SpannableStringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            final int fieldID = i - 1;
            String value = question.getSingelAnswer(fieldID);
            int start = text.length();
            text.append(value.isEmpty() ? BLANK : value);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    pickValue(fieldID);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(parts[i]);
        }
        setText(text);
    }

    /**
     * The light off/on question asks for clock times, which are read back as HH:mm; every other
     * blank is a whole number.
     */
    private void pickValue(final int fieldID) {
        if (question.id.equals("lausdatum6")) {
            TimePicker.newInstance(question.getSingelAnswer(fieldID), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                    setFieldAnswer(fieldID, DateUtil.addZero(hourOfDay) + ":" + DateUtil.addZero(minute));
                }
            }).show(activity.getSupportFragmentManager(), "timepicker");
        } else {
            NumberPicker.newInstance(MAX_NUMBER_SIZE, new NumberPicker.OnNumberEnteredListener() {
                @Override
                public void numberEntered(int number) {
                    setFieldAnswer(fieldID, String.valueOf(number));
                }
            }).show(activity.getSupportFragmentManager(), "numberpicker");
        }
    }

    /**
     * Stores the value in its field and reports the whole answer, the fields joined with "|".
     */
    private void setFieldAnswer(int fieldID, String value) {
        question.setAnswer(fieldID, value);
        showText();
        onAnswerListener.answered(question, question.getAnswer());
    }
}
