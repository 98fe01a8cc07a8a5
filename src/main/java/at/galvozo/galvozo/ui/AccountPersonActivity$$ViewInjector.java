/*
 * Binds the toolbar and five person EditTexts of AccountPersonActivity by resource id into its
 * fields, with no parent injector and no click handlers. reset nulls the same six fields.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

public class AccountPersonActivity$$ViewInjector<T extends AccountPersonActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the id is missing from source, so a
    // layout lacking any of these views stops injection. castView then casts to the field's type.
    view = finder.findRequiredView(source, R.id.account_person_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.account_person_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.account_person_lastname, "field 'et_lastname'");
    target.et_lastname = finder.castView(view, R.id.account_person_lastname, "field 'et_lastname'");
    view = finder.findRequiredView(source, R.id.account_person_firstname, "field 'et_firstname'");
    target.et_firstname = finder.castView(view, R.id.account_person_firstname, "field 'et_firstname'");
    view = finder.findRequiredView(source, R.id.account_person_phonenumber, "field 'et_phonenumber'");
    target.et_phonenumber = finder.castView(view, R.id.account_person_phonenumber, "field 'et_phonenumber'");
    view = finder.findRequiredView(source, R.id.account_person_height, "field 'et_height'");
    target.et_height = finder.castView(view, R.id.account_person_height, "field 'et_height'");
    view = finder.findRequiredView(source, R.id.account_person_weight, "field 'et_weight'");
    target.et_weight = finder.castView(view, R.id.account_person_weight, "field 'et_weight'");
  }

  @Override public void reset(T target) {
    // Clearing the fields lets the activity drop its view references once reset is called.
    target.toolbar = null;
    target.et_lastname = null;
    target.et_firstname = null;
    target.et_phonenumber = null;
    target.et_height = null;
    target.et_weight = null;
  }
}
