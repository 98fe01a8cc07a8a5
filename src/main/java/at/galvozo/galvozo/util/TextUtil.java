/*
 * Helpers for form fields: one colours a trailing asterisk red on labels, the other checks that a
 * field is not empty and shows an error on it if it is.
 */
package at.galvozo.galvozo.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import at.galvozo.galvozo.R;

public class TextUtil {

    public static void highlightRequired(TextView tv, Context context){
        // The text is read as a plain String, so any spans already on the view are replaced by the
        // single new span.
        String text = tv.getText().toString();
        if(text.endsWith("*")){
            Spannable wordtoSpan = new SpannableString(text);
            // Only the last character, the asterisk, is coloured; text not ending in it is left
            // unchanged.
            wordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(wordtoSpan);
        }
    }

    public static void highlightRequired(TextView[] tvs, Context context){
        for(int i = 0; i < tvs.length; i++){
            highlightRequired(tvs[i], context);
        }
    }

    /**
     * Only zero length fails; text of spaces counts as filled.
     */
    public static boolean isFilled(TextView tv, String error){
        boolean filled = true;
        String text = tv.getText().toString();
        if(text.isEmpty()){
            tv.setError(error);
            tv.requestFocus();
            filled = false;
        }
        return filled;
    }

    public static String getErrorEmptyTextView(int id, Context context){
        // id is a string resource naming the field, inserted into the placeholder of
        // error_empty_et.
        return String.format(context.getResources().getString(R.string.error_empty_et), context.getResources().getString(id));
    }
}
