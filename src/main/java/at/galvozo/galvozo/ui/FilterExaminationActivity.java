/*
 * Lets the user edit an examination filter. The Filtersetting passed in the starting intent under
 * FILTER_KEY fills the from and to fields and the status spinner, and the caller gets it back
 * under the same key. Tapping a date field opens a DatePicker that is also given the other field's
 * text. Adopt writes the three inputs back into the setting and returns RESULT_OK; the toolbar's
 * home button returns RESULT_CANCELED without the setting.
 */
package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.Filtersetting;
import at.galvozo.galvozo.ui.picker.DatePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.List;

public class FilterExaminationActivity extends BasicActivity {
    public static final String FILTER_KEY = "at.galvozo.galvozo.model.FilterExaminationActivity.KEY";

    @InjectView(R.id.filter_toolbar)
    Toolbar toolbar;
    @InjectView(R.id.filter_sp_status)
    Spinner sp_status;

    @InjectView(R.id.filter_et_from)
    EditText et_from;
    @InjectView(R.id.filter_et_to)
    EditText et_to;

    Filtersetting filtersetting;

    List<String> persons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_examination);
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());
        // The setting must be present in the intent, since setUpViews reads its fields
        // immediately.
        filtersetting = (Filtersetting) getIntent().getSerializableExtra(FILTER_KEY);

        setUpViews();
    }

    private void setUpViews(){
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        et_from.setText(filtersetting.from);
        et_to.setText(filtersetting.to);
        // status is a spinner position, the same index that closeActivity stores back.
        sp_status.setSelection(filtersetting.status);

    }
    @OnClick(R.id.filter_btn_adopt)
    public void adopt(View v){
        closeActivity(true);
    }
    @OnClick({R.id.filter_et_from, R.id.filter_et_to})
    public void pickDate(final EditText view) {

        String rangeview = "";
        boolean min = false;
        // For the to field, the picker gets the from text as its range value with min set to true.
        // For the from field, it gets the to text with min false.
        if (view.getId() == et_to.getId()) {
            rangeview = et_from.getText().toString();
            min = true;
        } else {
            rangeview = et_to.getText().toString();
        }

        DatePicker.newInstance(view.getText().toString(), view, rangeview, min).show(getSupportFragmentManager(), "datepicker");
    }

    /**
     * back navigation is handled here
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void closeActivity(boolean accept){
        Intent intent = new Intent();
        // The setting is overwritten and attached only on accept. On cancel the result intent
        // carries no extra, so the caller keeps its own setting.
        if(accept){
            filtersetting.from = et_from.getText().toString();
            filtersetting.to = et_to.getText().toString();
            filtersetting.status = sp_status.getSelectedItemPosition();

             intent.putExtra(FILTER_KEY, filtersetting);
            setResult(RESULT_OK, intent);
        }else{
            setResult(RESULT_CANCELED, intent);
        }
        finish();


    }
}
