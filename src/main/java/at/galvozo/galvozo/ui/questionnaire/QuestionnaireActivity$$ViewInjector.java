/*
 * Binds the questionnaire screen's toolbar, page pager, question indicator text and progress bar
 * onto a QuestionnaireActivity by required id lookups, each cast to the field's declared type;
 * reset sets those four fields back to null.
 */
package at.galvozo.galvozo.ui.questionnaire;

import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

public class QuestionnaireActivity$$ViewInjector<T extends QuestionnaireActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A layout without one of these ids makes injection fail with a message naming the field,
    // before the activity touches its views.
    view = finder.findRequiredView(source, R.id.questionnaire_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.questionnaire_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.questionnaire_viewpager, "field 'pager'");
    target.pager = finder.castView(view, R.id.questionnaire_viewpager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.questionnaire_tv_indicator, "field 'tv_indiactor'");
    target.tv_indiactor = finder.castView(view, R.id.questionnaire_tv_indicator, "field 'tv_indiactor'");
    view = finder.findRequiredView(source, R.id.questionnaire_pb, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.questionnaire_pb, "field 'progressbar'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.pager = null;
    target.tv_indiactor = null;
    target.progressbar = null;
  }
}
