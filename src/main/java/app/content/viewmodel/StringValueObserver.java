/*
 * Copies the title of each PageData into the target as a string, so observers of the target never
 * receive null.
 */
package app.content.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import app.content.webview.PageData;

public final class StringValueObserver implements Observer {

    public final MediatorLiveData target;

    public StringValueObserver(MediatorLiveData mediatorLiveData) {
        this.target = mediatorLiveData;
    }

    @Override
    public final void onChanged(Object obj) {
        MutableLiveData mutableLiveData = target;
        String value = null;
        Intrinsics.checkNotNullParameter(mutableLiveData, "$this_apply");
        PageData pageData = (PageData) obj;
        // A null page and a page with a null title both end up as the empty string below, which
        // replaces the previous value rather than keeping it.
        if (pageData != null) {
            value = pageData.getTitle();
        }
        if (value == null) {
            value = "";
        }
        mutableLiveData.setValue(value);
    }
}
