/*
 * Shows the examination TAN passed in the starting intent under KEY_TOKEN. Its finished button
 * returns RESULT_OK and closes the activity.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

public class ExamCreatedActivity extends BasicActivity{

    @InjectView(R.id.person_created_toolbar)
    Toolbar toolbar;

    @InjectView(R.id.person_created_tv_tan)
    TextView tv_tan;

    public final static String KEY_TOKEN = "at.galvozo.galvozo.ui.ExamCreatedActivity.KEY_TOKEN";

    /**
     * Overwritten in onCreate by the intent extra, so the empty default never reaches the view.
     */
    String tan = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_created);
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());
        // Read before setUpViews, which copies it into tv_tan.
        tan = getIntent().getStringExtra(KEY_TOKEN);
        setUpViews();
    }

    private void setUpViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.examination_tan);
        tv_tan.setText(tan);
    }

    @OnClick(R.id.exam_created_btn_finished)
    public void finished(View v){
        // Any other way out, such as the back key, leaves the default cancelled result.
        setResult(RESULT_OK);
        finish();
    }
}
