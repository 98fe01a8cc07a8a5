/*
 * Binds the examination list's RecyclerView to the fragment after the superclass binds its own
 * views, and clears it again on reset. The lookup is required, so a layout without that ID makes
 * the finder throw.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;

public class PersonExaminationListFragment$$ViewInjector<T extends PersonExaminationListFragment> extends SwipeFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.person_examination_list_rv, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.person_examination_list_rv, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.recyclerView = null;
  }
}
