package at.galvozo.galvozo.util;

import android.content.Context;
import android.view.View;

public class ViewUtils {

    /**
     * dp to pixels, rounded; e.g. 3 dp at density 3.0 give 9 px.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPixel(int dp, Context context) {
        return dip2px(context, dp);
    }

    /**
     * A disabled view also loses its focus, so a disabled field cannot be typed into.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setFocusable(enabled);
        view.setFocusableInTouchMode(enabled);
    }
}
