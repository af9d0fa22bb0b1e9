/*
 * Forwards the string carried by an event to the target only once per event. Events that were
 * already consumed, or that carry null, leave the target unchanged.
 */
package app.content.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import app.util.Event;

public final class OneShotStringObserver implements Observer {

    public final MediatorLiveData target;

    public OneShotStringObserver(MediatorLiveData mediatorLiveData) {
        this.target = mediatorLiveData;
    }

    @Override
    public final void onChanged(Object obj) {
        MutableLiveData mutableLiveData = target;
        Event event = (Event) obj;
        Intrinsics.checkNotNullParameter(mutableLiveData, "$this_apply");
        // the event's content is delivered only once
        String value = (String) (event.getConsumed().compareAndSet(false, true) ? event.getValue() : null);
        // compareAndSet flips the consumed flag atomically, so a second delivery of the same event
        // yields null above and is skipped here.
        if (value != null) {
            mutableLiveData.setValue(value);
        }
    }
}
