/*
 * Binds NewPatientActivity's views from the layout into its fields and wires two click handlers:
 * the birthday field goes to pickDate and the save button to savePerson. inject must run after the
 * activity's content view is set, because every lookup here is required. A missing id fails with
 * the quoted field description. reset later drops the field references.
 */
package at.galvozo.galvozo.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class NewPatientActivity$$ViewInjector<T extends at.galvozo.galvozo.ui.NewPatientActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up and then cast to the type of the field it fills. The description string
   * appears in the error if either step fails. The single local view is reused, so each listener
   * is attached before the next lookup overwrites it.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_person_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.new_person_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.new_person_et_internal_id, "field 'et_internalId'");
    target.et_internalId = finder.castView(view, R.id.new_person_et_internal_id, "field 'et_internalId'");
    view = finder.findRequiredView(source, R.id.new_person_et_birthday, "field 'et_birthday' and method 'pickDate'");
    target.et_birthday = finder.castView(view, R.id.new_person_et_birthday, "field 'et_birthday'");
    // The debouncing listener ignores a quick repeat click, so one tap opens one date picker.
    // castParam hands the clicked view to pickDate as an EditText.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.pickDate(
            finder.<EditText>castParam(p0, "doClick", 0, "pickDate", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.new_person_et_height, "field 'et_height'");
    target.et_height = finder.castView(view, R.id.new_person_et_height, "field 'et_height'");
    view = finder.findRequiredView(source, R.id.new_person_et_weight, "field 'et_weight'");
    target.et_weight = finder.castView(view, R.id.new_person_et_weight, "field 'et_weight'");
    view = finder.findRequiredView(source, R.id.new_person_rb_gender_male, "field 'rb_male'");
    target.rb_male = finder.castView(view, R.id.new_person_rb_gender_male, "field 'rb_male'");
    view = finder.findRequiredView(source, R.id.new_person_rb_gender_female, "field 'rb_female'");
    target.rb_female = finder.castView(view, R.id.new_person_rb_gender_female, "field 'rb_female'");
    view = finder.findRequiredView(source, R.id.new_person_et_email, "field 'et_email'");
    target.et_email = finder.castView(view, R.id.new_person_et_email, "field 'et_email'");
    view = finder.findRequiredView(source, R.id.new_person_et_phone, "field 'et_phone'");
    target.et_phone = finder.castView(view, R.id.new_person_et_phone, "field 'et_phone'");
    // Only the method is bound for this id, not a field, so the save button is found and wired but
    // never stored on the activity.
    view = finder.findRequiredView(source, R.id.new_person_btn_change_pwd, "method 'savePerson'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.savePerson(
            p0
          );
        }
      });
    // The five labels are gathered into one array in this order: internal id, birthday, gender,
    // height, weight. The activity passes that array to its required-field highlighting.
    target.tv_requ = ButterKnife.Finder.arrayOf(
        finder.<TextView>findRequiredView(source, R.id.new_person_tv_internal_id, "field 'tv_requ'"),
        finder.<TextView>findRequiredView(source, R.id.new_person_tv_birthday, "field 'tv_requ'"),
        finder.<TextView>findRequiredView(source, R.id.new_person_tv_gender, "field 'tv_requ'"),
        finder.<TextView>findRequiredView(source, R.id.new_person_tv_height, "field 'tv_requ'"),
        finder.<TextView>findRequiredView(source, R.id.new_person_tv_weight, "field 'tv_requ'")
    );
  }

  /**
   * Only the fields are cleared; the click listeners set in inject stay attached to their views.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.et_internalId = null;
    target.et_birthday = null;
    target.et_height = null;
    target.et_weight = null;
    target.rb_male = null;
    target.rb_female = null;
    target.et_email = null;
    target.et_phone = null;
    target.tv_requ = null;
  }
}
