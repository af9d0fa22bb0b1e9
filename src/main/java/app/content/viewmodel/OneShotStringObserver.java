package app.content.viewmodel;

import d.s.t;
import d.s.v;
import d.s.w;

import h.r.b.o;

import app.util.Event;

/**
 * Forwards an Event's string to the target at most once; compareAndSet lets only the first caller
 * claim it.
 */
public final class OneShotStringObserver implements w {

    public final t target;

    public OneShotStringObserver(t mediatorLiveData) {
        this.target = mediatorLiveData;
    }

    @Override
    public final void d(Object obj) {
        v mutableLiveData = target;
        Event event = (Event) obj;
        o.e(mutableLiveData, "$this_apply");
        // the event's content is delivered only once
        String value = (String) (event.handled.compareAndSet(false, true) ? event.content : null);
        // An event that was already handled, or that has null content, is dropped.
        if (value != null) {
            mutableLiveData.k(value);
        }
    }
}
