/*
 * Confirmation screen: it sets up a tinted toolbar with a fixed title and closes itself when the
 * finish button is pressed.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

public class PersonCreatedActivity extends BasicActivity {

    @InjectView(R.id.person_created_toolbar) Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_created);
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());
        setUpViews();
    }

    private void setUpViews() {
        setSupportActionBar(toolbar);
        // The title is a fixed string, not taken from any person passed in.
        getSupportActionBar().setTitle("Alex Beispiel");
    }



    /**
     * Finishing returns to the screen below without setting a result.
     */
    @OnClick(R.id.person_created_btn_finished)
    public void finished(View v){
        finish();
    }
}
