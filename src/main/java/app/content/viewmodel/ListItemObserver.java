package app.content.viewmodel;

import d.s.t;
import d.s.v;
import d.s.w;

import h.m.j_2;
import h.r.b.o;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * When a new selected tab index arrives, this passes the current tab list and that index to j_2.s
 * and gives the result to the target.
 */
public final class ListItemObserver implements w {

    public final t target;

    public final TabbedContentViewModel viewModel;

    public ListItemObserver(t mediatorLiveData, TabbedContentViewModel tabbedContentViewModel) {
        this.target = mediatorLiveData;
        viewModel = tabbedContentViewModel;
    }

    @Override
    public final void d(Object obj) {
        v mutableLiveData = target;
        TabbedContentViewModel viewModel = (TabbedContentViewModel) this.viewModel;
        Integer num = (Integer) obj;
        o.e(mutableLiveData, "$this_apply");
        o.e(viewModel, "this$0");
        List tabs = viewModel.tabViewModels.d();
        // Before any tab list is set, an empty list is used.
        if (tabs == null) {
            tabs = EmptyList.E0;
        }
        o.d(num, "index");
        mutableLiveData.k(j_2.s(tabs, num.intValue()));
    }
}
