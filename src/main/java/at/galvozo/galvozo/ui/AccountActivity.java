/*
 * Shows the logged-in user's name and an editable form of expert contact data backed by a REST
 * endpoint. onCreate binds the views and then loads the expert. The activity is the retrofit
 * callback for both the load and the update, so a successful reply to either refills the form, and
 * a swipe refresh reloads it. Saving from the menu copies the form into the expert and sends its
 * field map, while logout clears the account and returns to LoginActivity.
 */
package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.ExpertEndpoint;
import at.galvozo.galvozo.model.Expert;
import at.galvozo.galvozo.ui.picker.ChangePassword;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class AccountActivity extends SwipeActivtiy implements retrofit.Callback<Expert>, SwipeRefreshLayout.OnRefreshListener{

    @InjectView(R.id.account_toolbar)
    Toolbar toolbar;

    @InjectView(R.id.account_btn_logout)
    Button btn_logout;

    @InjectView(R.id.account_btn_change_pwd)
    Button btn_change_pwd;

    @InjectView(R.id.account_et_mail)
    EditText et_email;

    @InjectView(R.id.account_et_phone)
    EditText et_phone;

    @InjectView(R.id.account_et_street)
    EditText et_street;

    @InjectView(R.id.account_et_zip)
    EditText et_zip;

    @InjectView(R.id.account_et_city)
    EditText et_city;

    @InjectView(R.id.account_tv_useranme)
    TextView tv_username;

    /**
     * Null until a load succeeds with HTTP 200, and saveExpert creates an empty one if it is still
     * null.
     */
    Expert expert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Views must be injected before enableTint and setUpViews use toolbar, and the tint
        // padding goes on the toolbar's parent.
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());
        setUpViews();
        loadExpert();
    }

    private void setUpViews(){
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        tv_username.setText(userAccountManager.getUsername());
    }


    @OnClick(R.id.account_btn_logout)
    public void logout(View v){
        userAccountManager.logout();
        // The task goes to the background and finishAffinity closes this activity and those below
        // it in its affinity. Only then does the login screen start with CLEAR_TOP and the EXIT
        // extra.
        moveTaskToBack(true);
        finishAffinity();
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXIT", true);
        startActivity(i);
    }

    @OnClick(R.id.account_btn_change_pwd)
    public void changePassword(View v){
        ChangePassword changePassword = ChangePassword.newInstance(userAccountManager);
        changePassword.show(getSupportFragmentManager(), "ChangePassword");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and save consume the event and return true, and any other item is left to the
        // superclass.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // navigation icon in action bar clicked
                onBackPressed();
                break;
            case R.id.menu_account_save:
                saveExpert();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private void saveExpert(){
        if(expert == null){
            expert = new Expert();
        }
        // Each field is overwritten with the current text, so an emptied box is sent as an empty
        // string.
        expert.city = et_city.getText().toString();
        expert.street = et_street.getText().toString();
        expert.email = et_email.getText().toString();
        expert.phonenumber = et_phone.getText().toString();
        expert.zipcode = et_zip.getText().toString();


        ExpertEndpoint expertService = RESTAPI.createService(ExpertEndpoint.class, userAccountManager);
        // The reply to this update arrives in success or failure just like a load.
        expertService.updateExpertInfo(expert.getFieldMap(), this);
    }

    private void loadExpert(){
        ExpertEndpoint expertService = RESTAPI.createService(ExpertEndpoint.class, userAccountManager);
        expertService.getExpertInfo(this);
    }

    @Override
    public void success(Expert expert, Response response) {
        // stopRefresh runs first so the refresh state ends whatever the status is.
        stopRefresh();
        Timber.i("Load Expert info sucessfull %s", response.getStatus());
        // Any other success status, such as 204, leaves both the form and expert unchanged.
        if(response.getStatus() == HttpURLConnection.HTTP_OK){
            this.expert = expert;
            et_city.setText(expert.city);
            et_email.setText(expert.email);
            et_street.setText(expert.street);
            et_zip.setText(expert.zipcode);
            et_phone.setText(expert.phonenumber);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        stopRefresh();
        Timber.e("Load Expert info failed %s", error.getLocalizedMessage());
        // The error body is logged before checkIfNetworkError is given the error and this
        // activity.
        Timber.e(RESTAPI.bodyAsString(error.getResponse()));
        RESTAPI.checkIfNetworkError(error, this);
    }

    @Override
    public void onRefresh() {
        loadExpert();
    }
}
