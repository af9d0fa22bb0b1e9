/*
 * When the tab list changes, puts the tab at the currently selected index into the target. The
 * index is 0 when no selection is set, and the value is null when the index is past the end of the
 * list.
 */
package app.content.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ListObserver implements Observer {

    public final MediatorLiveData target;

    public final TabbedContentViewModel viewModel;

    public ListObserver(MediatorLiveData mediatorLiveData, TabbedContentViewModel tabbedContentViewModel) {
        this.target = mediatorLiveData;
        viewModel = tabbedContentViewModel;
    }

    @Override
    public final void onChanged(Object obj) {
        MutableLiveData mutableLiveData = target;
        TabbedContentViewModel viewModel = (TabbedContentViewModel) this.viewModel;
        List list = (List) obj;
        Intrinsics.checkNotNullParameter(mutableLiveData, "$this_apply");
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        // A null list from the source throws here, before the selection is read.
        Intrinsics.checkNotNullExpressionValue(list, "it");
        Integer num = (Integer) viewModel.getSelectedTabIndex().getValue();
        if (num == null) {
            num = 0;
        }
        // getOrNull gives null instead of throwing, so a selected index of 3 with two tabs sets
        // null.
        mutableLiveData.setValue(CollectionsKt.getOrNull(list, num.intValue()));
    }
}
