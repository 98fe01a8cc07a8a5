/*
 * Shows a Person passed in the starting intent under KEY_PERSON in a form. onCreate binds the
 * views, closes the screen if no person came along, then tints the toolbar area and fills the
 * fields. Height and weight are shown through format string resources, and the home icon goes
 * back.
 */
package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.Person;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class AccountPersonActivity extends BasicActivity {

    public static final String KEY_PERSON = "at.galvozo.galvozo.ui.AccountPersonActivity.KEY_PERSON";

    @InjectView(R.id.account_person_toolbar)
    Toolbar toolbar;


    @InjectView(R.id.account_person_lastname)
    EditText et_lastname;

    @InjectView(R.id.account_person_firstname)
    EditText et_firstname;

    @InjectView(R.id.account_person_phonenumber)
    EditText et_phonenumber;

    @InjectView(R.id.account_person_height)
    EditText et_height;

    @InjectView(R.id.account_person_weight)
    EditText et_weight;

    Person person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_person);
        ButterKnife.inject(this);
        // The extra must hold a serialized Person. A missing extra gives null, and the activity
        // finishes before any view is filled. The return keeps setUpViews from dereferencing null.
        person = (Person)getIntent().getSerializableExtra(KEY_PERSON);
        if(person == null){
            finish();
            return;
        }

        enableTint((ViewGroup) toolbar.getParent());


        setUpViews();
    }

    private void setUpViews(){
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        et_firstname.setText(person.firstname);
        et_lastname.setText(person.lastname);
        // height_with_cm and weight_with_kg are format strings that receive the raw value, so the
        // field holds formatted text rather than the bare number.
        et_height.setText(String.format(getString(R.string.height_with_cm), person.height));
        et_weight.setText(String.format(getString(R.string.weight_with_kg), person.weight));
        et_phonenumber.setText(person.phonenumber);

    }

    public void logout(View v){
        userAccountManager.logout();
        moveTaskToBack(true);
        finish();
        // The login intent carries CLEAR_TOP and the EXIT extra and is started after this activity
        // finishes and the task moves to the back.
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXIT", true);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // navigation icon in action bar clicked
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
}
