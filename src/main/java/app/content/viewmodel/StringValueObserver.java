package app.content.viewmodel;

import d.s.t;
import d.s.v;
import d.s.w;

import h.r.b.o;

import app.content.webview.PageData;

/**
 * Forwards the page title to the target.
 */
public final class StringValueObserver implements w {

    public final t target;

    public StringValueObserver(t mediatorLiveData) {
        this.target = mediatorLiveData;
    }

    @Override
    public final void d(Object obj) {
        v mutableLiveData = target;
        String value = null;
        o.e(mutableLiveData, "$this_apply");
        PageData pageData = (PageData) obj;
        if (pageData != null) {
            value = pageData.title;
        }
        // A null PageData or a null title becomes "", so the target never receives null.
        if (value == null) {
            value = "";
        }
        mutableLiveData.k(value);
    }
}
