/*
 * Serves as the base for the app's activities. It creates a UserAccountManager on create and sends
 * the user to LoginActivity on resume when login is required and missing. It also wraps the
 * context for Calligraphy and offers a status bar tint on API 19 and up.
 */
package at.galvozo.galvozo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.util.UserAccountManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BasicActivity extends AppCompatActivity {

    UserAccountManager userAccountManager;

    /**
     * Subclasses call noLogin before onResume to skip the login check.
     */
    private boolean needLogin = true;


    protected void noLogin(){
        this.needLogin = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAccountManager = new UserAccountManager(this.getBaseContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.i("onResume %s, %s", needLogin, userAccountManager.isLogin());
        // isLogin below 1 counts as logged out. The activity finishes so that Back does not return
        // to it.
        if(needLogin && userAccountManager.isLogin()  < 1){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Every subclass gets the Calligraphy wrapper, because attachBaseContext runs before
        // onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void enableTint(ViewGroup map){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(BasicActivity.this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintResource(R.color.tinColor);
            // for padding
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // Padding grows by the tint manager's insets so content sits below the translucent
            // status bar. For example, a top padding of 8 with a 24-pixel inset becomes 32.
            map.setPadding(
                    map.getPaddingLeft(), //left
                    map.getPaddingTop() + config.getPixelInsetTop(false),//top
                    map.getPaddingRight() + config.getPixelInsetRight(),//right
                    map.getPaddingBottom() + config.getPixelInsetBottom());//bottom
        }
    }
}
