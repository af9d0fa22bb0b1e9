// Stand-in for androidx.databinding.ViewDataBinding (databinding-runtime, not served by the registry). It holds the
// root view, finds the bound views by their tags ("binding_N") and ids, keeps the Observable and LiveData
// registrations of each local field, and runs the binding's executeBindings() on the main thread after a change
// (requestRebind) or at once (executePendingBindings). Given a lifecycle owner, it holds rebinds until the owner is
// started and runs the pending bindings at ON_START, through the observer that setLifecycleOwner adds.
package androidx.databinding;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * A requested rebind is posted to run on the next pass of the main looper, where the library on
 * current Android waits for the next display frame through Choreographer.
 */
public abstract class ViewDataBinding extends BaseObservable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View root;
    private final Object[] registered;
    private final Object[] listeners;
    private LifecycleOwner lifecycleOwner;
    private boolean rebindPending;
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            executePendingBindings();
        }
    };
    private final LifecycleEventObserver onStart = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                executePendingBindings();
            }
        }
    };

    /**
     * The binding component is dropped here, while the library keeps it in a field for the
     * generated code.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.registered = new Object[localFieldCount];
        this.listeners = new Object[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Runs the pending bindings now, on the calling thread. */
    public void executePendingBindings() {
        MAIN.removeCallbacks(rebind);
        rebindPending = false;
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected void requestRebind() {
        if (lifecycleOwner != null && !lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        synchronized (this) {
            if (rebindPending) {
                return;
            }
            rebindPending = true;
        }
        MAIN.post(rebind);
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /** LiveData fields are observed for this owner's lifetime; existing registrations move to it. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        if (owner == lifecycleOwner) {
            return;
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(onStart);
        }
        lifecycleOwner = owner;
        if (owner != null) {
            owner.getLifecycle().addObserver(onStart);
        }
        for (int i = 0; i < registered.length; i++) {
            if (registered[i] instanceof LiveData) {
                LiveData<?> liveData = (LiveData<?>) registered[i];
                unregister(i);
                updateLiveDataRegistration(i, liveData);
            }
        }
    }

    protected boolean updateRegistration(final int localFieldId, Observable observable) {
        if (registered[localFieldId] == observable) {
            return false;
        }
        unregister(localFieldId);
        if (observable != null) {
            Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (onFieldChange(localFieldId, sender, propertyId)) {
                        requestRebind();
                    }
                }
            };
            observable.addOnPropertyChangedCallback(callback);
            registered[localFieldId] = observable;
            listeners[localFieldId] = callback;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    protected boolean updateLiveDataRegistration(final int localFieldId, final LiveData<?> liveData) {
        if (registered[localFieldId] == liveData) {
            return false;
        }
        unregister(localFieldId);
        if (liveData != null) {
            Observer<Object> observer = new Observer<Object>() {
                @Override
                public void onChanged(Object value) {
                    // This runs even when observe() below hands over the current value at once
                    // during registration, a change the library ignores while it registers.
                    if (onFieldChange(localFieldId, liveData, 0)) {
                        requestRebind();
                    }
                }
            };
            registered[localFieldId] = liveData;
            listeners[localFieldId] = observer;
            // With no lifecycle owner set, this stub observes through an owner found in the root
            // view's context, or else forever, while the library observes LiveData only once an
            // owner is set.
            LifecycleOwner owner = lifecycleOwner != null ? lifecycleOwner : ownerOf(root.getContext());
            if (owner != null) {
                ((LiveData<Object>) liveData).observe(owner, observer);
            } else {
                ((LiveData<Object>) liveData).observeForever(observer);
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void unregister(int localFieldId) {
        Object old = registered[localFieldId];
        if (old instanceof Observable) {
            ((Observable) old).removeOnPropertyChangedCallback(
                    (Observable.OnPropertyChangedCallback) listeners[localFieldId]);
        } else if (old instanceof LiveData) {
            ((LiveData<Object>) old).removeObserver((Observer<Object>) listeners[localFieldId]);
        }
        registered[localFieldId] = null;
        listeners[localFieldId] = null;
    }

    private static LifecycleOwner ownerOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof LifecycleOwner) {
                return (LifecycleOwner) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Slot 0 is the root; a view tagged "binding_N" goes to slot N, a view whose id is a key of viewsWithIds to the
     * slot it maps to.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        if (root instanceof ViewGroup) {
            mapChildren((ViewGroup) root, bindings, viewsWithIds);
        }
        return bindings;
    }

    private static void mapChildren(ViewGroup group, Object[] bindings, SparseIntArray viewsWithIds) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Object tag = child.getTag();
            int index = -1;
            if (tag instanceof String && ((String) tag).startsWith("binding_")) {
                index = Integer.parseInt(((String) tag).substring("binding_".length()));
            } else if (viewsWithIds != null && child.getId() != View.NO_ID) {
                index = viewsWithIds.get(child.getId(), -1);
            }
            if (index >= 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = child;
            }
            if (child instanceof ViewGroup) {
                mapChildren((ViewGroup) child, bindings, viewsWithIds);
            }
        }
    }

    protected static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    protected static final int SDK_INT = Build.VERSION.SDK_INT;

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
