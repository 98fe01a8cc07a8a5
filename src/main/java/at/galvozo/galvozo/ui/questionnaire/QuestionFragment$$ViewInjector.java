/*
 * Binds the question page's content container, hint text, hint divider and button from a view root
 * onto a QuestionFragment, and sends button taps to its onButtonCLick; reset sets those four
 * fields back to null.
 */
package at.galvozo.galvozo.ui.questionnaire;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class QuestionFragment$$ViewInjector<T extends QuestionFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_v_ll_content, "field 'll_content'");
    target.ll_content = finder.castView(view, R.id.question_v_ll_content, "field 'll_content'");
    view = finder.findRequiredView(source, R.id.question_tv_hint, "field 'tv_hint'");
    target.tv_hint = finder.castView(view, R.id.question_tv_hint, "field 'tv_hint'");
    target.v_devider = finder.findRequiredView(source, R.id.question_v_devider_hint, "field 'v_devider'");
    // Each lookup is required: if the id is missing, injection fails with this description, which
    // names both the field and the click method bound to it.
    view = finder.findRequiredView(source, R.id.question_btn, "field 'btn' and method 'onButtonCLick'");
    target.btn = finder.castView(view, R.id.question_btn, "field 'btn'");
    // The debouncing listener drops repeated taps that arrive together, so one quick double tap
    // does not advance two questions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onButtonCLick();
      }
    });
  }

  @Override public void reset(T target) {
    target.ll_content = null;
    target.tv_hint = null;
    target.v_devider = null;
    target.btn = null;
  }
}
