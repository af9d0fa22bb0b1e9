package app.content.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import java.util.Collections;

/**
 * When a new selected tab index arrives, this gives the tab at that index of the current tab list
 * (null when out of range) to the target.
 */
public final class ListItemObserver implements Observer {

    public final MediatorLiveData target;

    public final TabbedContentViewModel viewModel;

    public ListItemObserver(MediatorLiveData mediatorLiveData, TabbedContentViewModel tabbedContentViewModel) {
        this.target = mediatorLiveData;
        viewModel = tabbedContentViewModel;
    }

    @Override
    public final void onChanged(Object obj) {
        MutableLiveData mutableLiveData = target;
        TabbedContentViewModel viewModel = (TabbedContentViewModel) this.viewModel;
        Integer num = (Integer) obj;
        Intrinsics.checkNotNullParameter(mutableLiveData, "$this_apply");
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        List tabs = viewModel.getTabViewModels().getValue();
        // Before any tab list is set, an empty list is used.
        if (tabs == null) {
            tabs = Collections.emptyList();
        }
        Intrinsics.checkNotNullExpressionValue(num, "index");
        mutableLiveData.setValue(CollectionsKt.getOrNull(tabs, num.intValue()));
    }
}
