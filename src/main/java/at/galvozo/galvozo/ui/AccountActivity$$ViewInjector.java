/*
 * Binds the AccountActivity views by resource id into its fields and attaches debounced click
 * handlers to the change-password and logout buttons. It calls the parent injector first so the
 * SwipeActivtiy bindings are made too, and reset clears the same fields.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AccountActivity$$ViewInjector<T extends AccountActivity> extends SwipeActivtiy$$ViewInjector<T> {
  /**
   * Each findRequiredView fails with the quoted description if the id is absent from source, and
   * castView casts the found view to the field's type. target is final so the listeners below can
   * call it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.account_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.account_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.account_tv_useranme, "field 'tv_username'");
    target.tv_username = finder.castView(view, R.id.account_tv_useranme, "field 'tv_username'");
    view = finder.findRequiredView(source, R.id.account_et_mail, "field 'et_email'");
    target.et_email = finder.castView(view, R.id.account_et_mail, "field 'et_email'");
    view = finder.findRequiredView(source, R.id.account_et_phone, "field 'et_phone'");
    target.et_phone = finder.castView(view, R.id.account_et_phone, "field 'et_phone'");
    view = finder.findRequiredView(source, R.id.account_et_street, "field 'et_street'");
    target.et_street = finder.castView(view, R.id.account_et_street, "field 'et_street'");
    view = finder.findRequiredView(source, R.id.account_et_zip, "field 'et_zip'");
    target.et_zip = finder.castView(view, R.id.account_et_zip, "field 'et_zip'");
    view = finder.findRequiredView(source, R.id.account_et_city, "field 'et_city'");
    target.et_city = finder.castView(view, R.id.account_et_city, "field 'et_city'");
    view = finder.findRequiredView(source, R.id.account_btn_change_pwd, "field 'btn_change_pwd' and method 'changePassword'");
    target.btn_change_pwd = finder.castView(view, R.id.account_btn_change_pwd, "field 'btn_change_pwd'");
    // DebouncingOnClickListener drops clicks that arrive before an earlier one has been handled,
    // so a quick double tap opens only one change-password dialog.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.changePassword(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.account_btn_logout, "field 'btn_logout' and method 'logout'");
    target.btn_logout = finder.castView(view, R.id.account_btn_logout, "field 'btn_logout'");
    // The logout listener is debounced the same way, so logout runs once for a quick double tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.logout(p0);
        }
      });
  }

  /**
   * Only the fields are nulled and the listeners stay on the views. super.reset clears the
   * parent's bindings.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.toolbar = null;
    target.tv_username = null;
    target.et_email = null;
    target.et_phone = null;
    target.et_street = null;
    target.et_zip = null;
    target.et_city = null;
    target.btn_change_pwd = null;
    target.btn_logout = null;
  }
}
