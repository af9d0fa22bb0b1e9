package app.content.viewmodel;

import d.s.t;
import d.s.v;
import d.s.w;

import h.m.j_2;
import h.r.b.o;

import java.util.List;

/**
 * Counterpart of ListItemObserver: when a new tab list arrives, it is paired with the current
 * selected index.
 */
public final class ListObserver implements w {

    public final t target;

    public final TabbedContentViewModel viewModel;

    public ListObserver(t mediatorLiveData, TabbedContentViewModel tabbedContentViewModel) {
        this.target = mediatorLiveData;
        viewModel = tabbedContentViewModel;
    }

    @Override
    public final void d(Object obj) {
        v mutableLiveData = target;
        TabbedContentViewModel viewModel = (TabbedContentViewModel) this.viewModel;
        List list = (List) obj;
        o.e(mutableLiveData, "$this_apply");
        o.e(viewModel, "this$0");
        o.d(list, "it");
        Integer num = (Integer) viewModel.selectedTabIndex.d();
        // If nothing has been selected yet, index 0 is used.
        if (num == null) {
            num = 0;
        }
        mutableLiveData.k(j_2.s(list, num.intValue()));
    }
}
