/*
 * Binds LoginActivity's five view fields (password, username and exam-code inputs, progress
 * indicator and login button) to the views found by ID in the given source, and reset clears them
 * to null again.
 */
package at.galvozo.galvozo.ui;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field gets a find-then-cast pair in turn. findRequiredView fails with an error that names
   * the field when the ID is absent, so a layout missing any of these views stops injection at
   * that field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_et_password, "field 'et_password'");
    target.et_password = finder.castView(view, R.id.login_et_password, "field 'et_password'");
    view = finder.findRequiredView(source, R.id.login_et_username, "field 'et_username'");
    target.et_username = finder.castView(view, R.id.login_et_username, "field 'et_username'");
    view = finder.findRequiredView(source, R.id.login_et_examcode, "field 'et_examcode'");
    target.et_examcode = finder.castView(view, R.id.login_et_examcode, "field 'et_examcode'");
    view = finder.findRequiredView(source, R.id.login_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.login_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.login_btn_login, "field 'btn_login'");
    target.btn_login = finder.castView(view, R.id.login_btn_login, "field 'btn_login'");
  }

  @Override public void reset(T target) {
    target.et_password = null;
    target.et_username = null;
    target.et_examcode = null;
    target.progress = null;
    target.btn_login = null;
  }
}
