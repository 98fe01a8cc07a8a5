/*
 * Binds PersonListFragment's two list views from an inflated layout and routes taps on the
 * add-person button to addNewPerson, after the SwipeFragment step has bound the swipe container;
 * reset clears the two list fields again.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import at.galvozo.galvozo.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PersonListFragment$$ViewInjector<T extends PersonListFragment> extends SwipeFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Runs first so that swipeRefreshLayout, which the scroll listener in PersonListFragment
    // toggles, is bound as well.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.person_list_rv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.person_list_rv, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.person_list_rv_sticky, "field 'recyclerView_sticky'");
    target.recyclerView_sticky = finder.castView(view, R.id.person_list_rv_sticky, "field 'recyclerView_sticky'");
    view = finder.findRequiredView(source, R.id.person_list_btn_add_person, "method 'addNewPerson'");
    // The debouncing listener drops rapid repeat taps, so a double tap does not open the
    // new-person screen twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addNewPerson(p0);
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.recyclerView = null;
    target.recyclerView_sticky = null;
  }
}
