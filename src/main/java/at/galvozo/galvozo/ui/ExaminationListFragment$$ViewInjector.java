/*
 * Binds the list fragment's views after the swipe base class has bound its own. It looks up the
 * recycler view and the filter status view by id and casts each to its field type. It also puts a
 * debounced click listener on the filter button that calls the fragment's filter method. reset
 * clears the two fields after the base reset.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.view.FilterStatusView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class ExaminationListFragment$$ViewInjector<T extends at.galvozo.galvozo.ui.ExaminationListFragment> extends at.galvozo.galvozo.ui.SwipeFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binds first, so fields inherited from SwipeFragment are set before this class
    // adds its own.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.examination_list_rv, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.examination_list_rv, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.examination_filterstatus, "field 'filterStatusView'");
    target.filterStatusView = (FilterStatusView) finder.castView(view, R.id.examination_filterstatus, "field 'filterStatusView'");
    // The filter button gets no field. It is only looked up to attach the listener, and
    // findRequiredView throws when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.examination_list_btn_filter, "method 'filter'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.filter(p0);
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.recyclerView = null;
    target.filterStatusView = null;
  }
}
