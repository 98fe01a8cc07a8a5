/*
 * Hosts an ActivityProtokollFragment in edit mode under a toolbar. The toolbar's back and save
 * actions become a cancelled or OK result before the activity closes. onCreate must inject views
 * before tinting and setUpViews, both of which use the toolbar.
 */
package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class EditProtokollActivity extends BasicActivity{

    @InjectView(R.id.edit_protokoll_toolbar)
    Toolbar toolbar;

    ActivityProtokollFragment activityProtokollFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_protokoll);
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());
        setUpViews();
    }

    private void setUpViews(){
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        activityProtokollFragment = ActivityProtokollFragment.getInstanceEdit();
        fragmentTransaction.replace(R.id.edit_protokoll_fl, activityProtokollFragment);
        // Since onBackPressed is overridden to finish, back never pops this entry; the activity
        // closes instead.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Tells the fragment not to save, then cancels. The save case leaves the
                // fragment's flag as it is.
                activityProtokollFragment.setShoudlSave(false);
                setResult(Activity.RESULT_CANCELED);
                EditProtokollActivity.this.onBackPressed();
                break;
            case R.id.menu_account_save:
                // The result must be set before finishing, otherwise it is not delivered
                setResult(Activity.RESULT_OK);
                EditProtokollActivity.this.onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so both menu actions and the back key finish the
        // activity directly. A plain back press without a menu action leaves the default cancelled
        // result.
        finish();
    }
}
