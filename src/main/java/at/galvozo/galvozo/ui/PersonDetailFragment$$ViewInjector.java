/*
 * Binds the person detail fragment's views from the inflated layout. inject lets the superclass
 * bind its own views first. It then looks up each required view by resource ID through the finder,
 * casts it and stores it in the matching field of the target. The birthday field also gets a click
 * listener that forwards the tapped view to pickDate. reset runs the superclass reset and then
 * clears the same fields to null. The description strings name the field, and the method where one
 * applies, for the message the finder raises when a lookup or cast fails.
 */
package at.galvozo.galvozo.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PersonDetailFragment$$ViewInjector<T extends PersonDetailFragment> extends SwipeFragment$$ViewInjector<T> {
  /**
   * Every lookup here is required, so a layout missing any of these IDs makes the finder throw
   * instead of leaving a field null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // The description names both the field and the method because this one view is stored in
    // et_birthday and also wired to pickDate.
    view = (View) finder.findRequiredView(source, R.id.person_detail_et_birthday, "field 'et_birthday' and method 'pickDate'");
    target.et_birthday = (EditText) finder.castView(view, R.id.person_detail_et_birthday, "field 'et_birthday'");
    // The debouncing listener ignores a second tap that arrives while the first is still being
    // handled, so a quick double tap calls pickDate once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // castParam checks that the clicked view is an EditText before handing it to pickDate.
          // If the check fails, the error names doClick argument 0 and pickDate argument 0.
          target.pickDate(
            (EditText) finder.castParam(p0, "doClick", 0, "pickDate", 0)
          );
        }
      });
    view = (View) finder.findRequiredView(source, R.id.person_detail_et_email, "field 'et_email'");
    target.et_email = (EditText) finder.castView(view, R.id.person_detail_et_email, "field 'et_email'");
    view = (View) finder.findRequiredView(source, R.id.person_detail_et_gender, "field 'et_gender'");
    target.et_gender = (EditText) finder.castView(view, R.id.person_detail_et_gender, "field 'et_gender'");
    // The layout ID is spelled height, while the field and its description use et_heigth as the
    // fragment declares it.
    view = (View) finder.findRequiredView(source, R.id.person_detail_et_height, "field 'et_heigth'");
    target.et_heigth = (EditText) finder.castView(view, R.id.person_detail_et_height, "field 'et_heigth'");
    view = (View) finder.findRequiredView(source, R.id.person_detail_et_weight, "field 'et_weight'");
    target.et_weight = (EditText) finder.castView(view, R.id.person_detail_et_weight, "field 'et_weight'");
    view = (View) finder.findRequiredView(source, R.id.person_detail_et_phone, "field 'et_phone'");
    target.et_phone = (EditText) finder.castView(view, R.id.person_detail_et_phone, "field 'et_phone'");
    view = (View) finder.findRequiredView(source, R.id.person_detail_et_internal_id, "field 'et_internal_id'");
    target.et_internal_id = (EditText) finder.castView(view, R.id.person_detail_et_internal_id, "field 'et_internal_id'");
    view = (View) finder.findRequiredView(source, R.id.person_detail_et_unique_person_id, "field 'et_unique_person_id'");
    target.et_unique_person_id = (EditText) finder.castView(view, R.id.person_detail_et_unique_person_id, "field 'et_unique_person_id'");
    view = (View) finder.findRequiredView(source, R.id.person_detail_rg_gender, "field 'rg_gender'");
    target.rg_gender = (RadioGroup) finder.castView(view, R.id.person_detail_rg_gender, "field 'rg_gender'");
    view = (View) finder.findRequiredView(source, R.id.person_detail_rb_gender_male, "field 'rb_gender_male'");
    target.rb_gender_male = (RadioButton) finder.castView(view, R.id.person_detail_rb_gender_male, "field 'rb_gender_male'");
    view = (View) finder.findRequiredView(source, R.id.person_detail_rb_gender_female, "field 'rb_gender_female'");
    target.rb_gender_female = (RadioButton) finder.castView(view, R.id.person_detail_rb_gender_female, "field 'rb_gender_female'");
  }

  /**
   * Each field bound in inject is cleared here, so the fragment keeps no reference to views from a
   * hierarchy that has been torn down.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.et_birthday = null;
    target.et_email = null;
    target.et_gender = null;
    target.et_heigth = null;
    target.et_weight = null;
    target.et_phone = null;
    target.et_internal_id = null;
    target.et_unique_person_id = null;
    target.rg_gender = null;
    target.rb_gender_male = null;
    target.rb_gender_female = null;
  }
}
