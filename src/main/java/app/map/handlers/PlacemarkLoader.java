/*
 * Loads the placemarks of one map, or of a single placemark when a placemark key is given, and
 * turns them into map markers. startLoading sends the request, and each page reaches onResponse,
 * which starts a PlacemarkMarkerTask. That task builds markers in the background and, in
 * onPostExecute, wraps them in a Transaction for the GL map view. Once the last page has been seen
 * and no marker task is left, placemarksStatus finishes and PlacemarksLoadedRunnable is posted.
 * owner.b(mapKey) follows once every outstanding transaction has reported back through
 * TransactionCompleteListener and finishTransaction.
 */
package app.map.handlers;

import android.content.Context;
import android.os.AsyncTask;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.RunningStatus;
import com.valrorio.meridian.maprender.GLTextureMapView;
import com.valrorio.meridian.maps.FlatPlacemarkMarker;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.MapView$f;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.PlacemarkMarker;
import com.valrorio.meridian.maps.PlacemarkMarkerOptions;
import com.valrorio.meridian.maps.Transaction;
import com.valrorio.meridian.requests.MeridianJSONRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.PlacemarkRequest;
import com.valrorio.meridian.requests.PlacemarksRequest;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianIconDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlacemarkLoader implements MeridianRequest.PageListener<List<Placemark>>, MeridianRequest.ErrorListener {

    /**
     * Every use casts this to MapView$f, so any other PlacemarkLoadCallback makes the first cast
     * throw ClassCastException.
     */
    public final PlacemarkLoadCallback owner;
    public final EditorKey mapKey;
    public final Context context;

    /**
     * Started by startLoading, finished by an empty page or when the request reports its last
     * page, and set to error on failure. Once it has started, later startLoading calls send
     * nothing.
     */
    public RunningStatus pageStatus = new RunningStatus();
    /**
     * Decides where marker transactions go. Once isDone is true they go straight to the GL map
     * view; before that they wait in deferredTransactions or queuedTransactions.
     */
    public RunningStatus markerStatus = new RunningStatus(true);
    public RunningStatus placemarksStatus = new RunningStatus();
    /**
     * Started when the first marker transaction goes directly to the map view. When loading ends
     * with no transaction outstanding, it is started and finished at once.
     */
    public RunningStatus completionStatus = new RunningStatus();

    public CopyOnWriteArrayList<Placemark> loadedPlacemarks = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Marker> placemarkMarkers = new CopyOnWriteArrayList<>();
    /**
     * Holds transactions built while markerStatus is not done. finishTransaction drops each one as
     * its listener reports, and completion waits until this list is empty.
     */
    public CopyOnWriteArrayList<Transaction> deferredTransactions = new CopyOnWriteArrayList<>();

    public final MeridianJSONRequest request;
    /**
     * Marker tasks that have not yet passed through onPostExecute with a result; loading can only
     * end when this list is empty.
     */
    public CopyOnWriteArrayList<PlacemarkMarkerTask> markerTasks = new CopyOnWriteArrayList<>();
    /**
     * When true, the constructor starts loading at once and onPostExecute sends transactions to
     * the map view. When false, loading waits for a startLoading call.
     */
    public boolean rendersMarkers;
    /**
     * Written from background threads in doInBackground, hence a concurrent map. It links each
     * loader-built or listener-supplied marker back to its placemark.
     */
    public final ConcurrentHashMap<Marker, Placemark> markerPlacemarks = new ConcurrentHashMap<>();

    public CopyOnWriteArrayList<Marker> pendingMarkers = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Transaction> queuedTransactions = new CopyOnWriteArrayList<>();

    /**
     * Starts at 2.0 and drops by 0.1 for each non-empty page, so the first page's markers get
     * weight 1.9 and the second page's get 1.8.
     */
    public float markerWeight = 2.0f;

    /**
     * Turns a marker invalidation into a non-animated, single-marker transaction, of type
     * INVALIDATE when the flag is true and UPDATE otherwise, and passes it to owner.a. It is
     * attached to every marker the loader tracks.
     */
    public Marker.InvalidationListener markerListener = new Marker.InvalidationListener() {
        @Override
        public void onInvalidate(Marker marker, boolean z) {
            Transaction tr = new Transaction.Builder().addMarker(marker).setType(z ? Transaction.Type.INVALIDATE : Transaction.Type.UPDATE).setAnimated(false).build();
            ((MapView$f) owner).a(tr);
        }
    };

    public interface PlacemarkLoadCallback {
    }

    public class PlacemarkMarkerTask extends AsyncTask<Placemark, Void, ArrayList<Marker>> {
        public float weight;

        private PlacemarkMarkerTask() {
            this.weight = 1.0f;
        }

        @Override
        public ArrayList<Marker> doInBackground(Placemark... placemarks) {
            ArrayList<Marker> markers = new ArrayList<>(placemarks.length);
            int length = placemarks.length;
            int i = 0;
            while (i < length) {
                Placemark placemark = placemarks[i];
                if (isCancelled()) {
                    return null;
                }
                Marker marker = null;
                PlacemarkMarkerOptions options = PlacemarkMarkerOptions.fromPlacemark(placemark);
                options.setTextSizeInDP(((MapView$f) PlacemarkLoader.this.owner).this$0.getOptions().PLACEMARK_FONT_SIZE);
                MapView.MarkerEventListener listener = ((MapView$f) PlacemarkLoader.this.owner).this$0.H0;
                if (listener != null) {
                    marker = listener.markerForPlacemark(placemark);
                }
                if (marker != null) {
                    if (marker instanceof PlacemarkMarker) {
                        PlacemarkMarker placemarkMarker = (PlacemarkMarker) marker;
                        // A supplied PlacemarkMarker keeps its own text size unless it has no
                        // options, or its size is exactly 12.0f. In those two cases the size comes
                        // from the options built above.
                        if (placemarkMarker.getPlacemarkMarkerOptions() == null) {
                            placemarkMarker.setPlacemarkMarkerOptions(options);
                        } else if (placemarkMarker.getPlacemarkMarkerOptions().getTextSize() == 12.0f) {
                            placemarkMarker.getPlacemarkMarkerOptions().setTextSizeInDP(options.getTextSize());
                        }
                    }
                    markers.add(marker);
                } else if (!(placemark.isHideOnMap() || (Strings.isNullOrEmpty(placemark.getName()) && MeridianIconDrawable.TypeHandler.getStringForType(placemark.getType()) == null))) {
                    marker = new FlatPlacemarkMarker.Builder(PlacemarkLoader.this.context).setPlacemark(placemark).build();
                    // Only markers built here get the page weight; listener-supplied markers are
                    // not given it.
                    marker.setWeight(this.weight);
                    markers.add(marker);
                }
                if (marker != null) {
                    PlacemarkLoader.this.markerPlacemarks.put(marker, placemark);
                }
                i++;
            }
            return isCancelled() ? null : markers;
        }

        @Override
        public void onPostExecute(ArrayList<Marker> markers) {
            if (markers != null) {
                // The task is removed before the end-of-loading check below, because that check
                // needs the list to be empty when the last task finishes.
                PlacemarkLoader.this.markerTasks.remove(this);
                if (markers.size() > 0) {
                    PlacemarkLoader.this.placemarkMarkers.addAll(markers);
                    Iterator it = markers.iterator();
                    while (it.hasNext()) {
                        ((Marker) it.next()).invalidationListeners.add(PlacemarkLoader.this.markerListener);
                    }
                    Transaction t = new Transaction.Builder().addMarkers(markers).setListener(new TransactionCompleteListener(PlacemarkLoader.this)).build();
                    if (t.getMarkers() != null && t.getMarkers().length > 0) {
                        // Before markerStatus is done, the transaction waits in
                        // deferredTransactions. After that it goes straight to the map view, but
                        // only when rendersMarkers is true and i1 is set.
                        if (PlacemarkLoader.this.markerStatus.isDone()) {
                            if (!PlacemarkLoader.this.completionStatus.isStarted()) {
                                PlacemarkLoader.this.completionStatus.start();
                            }
                            if (PlacemarkLoader.this.rendersMarkers) {
                                GLTextureMapView mapView = ((MapView$f) PlacemarkLoader.this.owner).this$0.i1;
                                if (mapView != null) {
                                    mapView.addTransaction(t);
                                }
                            }
                        } else {
                            PlacemarkLoader.this.deferredTransactions.add(t);
                        }
                    }
                }
                // Passes only for a task that finishes after the last page, with no other task
                // left. If nothing is deferred and no transaction was ever sent, loading completes
                // here. If completion is running and this task made no markers, loading also
                // completes here. Otherwise finishTransaction ends it.
                if (PlacemarkLoader.this.pageStatus.isDone() && PlacemarkLoader.this.markerTasks.size() <= 0) {
                    PlacemarkLoader.this.placemarksStatus.finish();
                    MapView$f mapCallback = (MapView$f) PlacemarkLoader.this.owner;
                    final ArrayList arrayList = new ArrayList(PlacemarkLoader.this.placemarkMarkers);
                    mapCallback.this$0.post(new PlacemarksLoadedRunnable(mapCallback));
                    if (PlacemarkLoader.this.deferredTransactions.size() <= 0 && !PlacemarkLoader.this.completionStatus.isStarted()) {
                        PlacemarkLoader.this.completionStatus.start();
                        PlacemarkLoader.this.completionStatus.finish();
                        ((MapView$f) PlacemarkLoader.this.owner).b(PlacemarkLoader.this.mapKey);
                    } else if (markers.size() <= 0 && PlacemarkLoader.this.completionStatus.isStarted()) {
                        PlacemarkLoader.this.completionStatus.finish();
                        ((MapView$f) PlacemarkLoader.this.owner).b(PlacemarkLoader.this.mapKey);
                    }
                }
            }
        }
    }

    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so removing entries inside the loop does
     * not disturb the iteration. Loading then ends only when placemarks are done, completion is
     * running and no deferred transaction remains.
     */
    public static void finishTransaction(PlacemarkLoader loader, Transaction.Listener listener) {
        for (Transaction t : loader.deferredTransactions) {
            if (t.getListener().equals(listener)) {
                loader.deferredTransactions.remove(t);
            }
        }
        if (loader.placemarksStatus.isDone() && loader.completionStatus.isRunning() && loader.deferredTransactions.size() <= 0) {
            loader.completionStatus.finish();
            ((MapView$f) loader.owner).b(loader.mapKey);
        }
    }

    /**
     * With a placemark key, a single-placemark request is built, taking the app key from the key's
     * grandparent. Its response is wrapped in a one-item list, or passed on as null, so it takes
     * the same onResponse path as a page; a null ends paging.
     */
    public PlacemarkLoader(Context context, EditorKey mapKey, PlacemarkLoadCallback callback, boolean rendersMarkers, EditorKey placemarkKey) {
        this.owner = callback;
        this.mapKey = mapKey;
        this.context = context;
        this.rendersMarkers = rendersMarkers;
        if (placemarkKey != null) {
            this.request = new PlacemarkRequest.Builder().setPlacemarkID(placemarkKey.getId()).setAppKey(placemarkKey.getParent().getParent()).setErrorListener(this).setListener(new MeridianRequest.Listener() {
                @Override
                public void onResponse(Object object) {
                    Placemark response = (Placemark) object;
                    if (response == null) {
                        PlacemarkLoader.this.onResponse(null);
                        return;
                    }
                    List<Placemark> placemarks = new ArrayList<>();
                    placemarks.add(response);
                    PlacemarkLoader.this.onResponse(placemarks);
                }
            }).build();
        } else {
            this.request = new PlacemarksRequest.Builder().setMapKey(mapKey).setListener(this).setErrorListener(this).build();
        }
        if (rendersMarkers) {
            startLoading();
        }
    }

    /**
     * Returns null for a marker that was never built or supplied here, and for one already removed
     * by a REMOVE transaction.
     */
    public Placemark placemarkFor(Marker marker) {
        return markerPlacemarks == null ? null : markerPlacemarks.get(marker);
    }

    /**
     * A REMOVE detaches markerListener and forgets the marker in all three collections. Any other
     * type registers a marker the loader does not yet know as pending. Transactions without
     * markers are dropped before dispatch.
     */
    public void applyTransaction(Transaction tr) {
        if (tr.getMarkers() != null && tr.getMarkers().length > 0) {
            for (Marker marker : tr.getMarkers()) {
                if (tr.getType() == Transaction.Type.REMOVE) {
                    if (pendingMarkers.contains(marker)) {
                        marker.invalidationListeners.remove(markerListener);
                        pendingMarkers.remove(marker);
                    }
                    if (placemarkMarkers.contains(marker)) {
                        marker.invalidationListeners.remove(markerListener);
                        placemarkMarkers.remove(marker);
                    }
                    if (markerPlacemarks.containsKey(marker)) {
                        markerPlacemarks.remove(marker);
                    }
                } else if (!pendingMarkers.contains(marker) && !placemarkMarkers.contains(marker)) {
                    pendingMarkers.add(marker);
                    marker.invalidationListeners.add(markerListener);
                }
            }
            dispatchTransaction(tr);
        }
    }

    @Override
    public void onResponse(List<Placemark> response) {
        if (!placemarksStatus.isStarted()) {
            placemarksStatus.start();
        }
        if (response == null || response.size() <= 0) {
            pageStatus.finish();
            // While marker tasks are still running, the last one's onPostExecute does the
            // end-of-loading work instead.
            if (markerTasks.size() <= 0) {
                placemarksStatus.finish();
                MapView$f mapCallback = (MapView$f) owner;
                final ArrayList arrayList = new ArrayList(placemarkMarkers);
                mapCallback.this$0.post(new PlacemarksLoadedRunnable(mapCallback));
                if (!completionStatus.isStarted()) {
                    completionStatus.start();
                    completionStatus.finish();
                }
                // owner.b is called here only when markerStatus is done as well.
                if (markerStatus.isDone() && completionStatus.isDone()) {
                    ((MapView$f) owner).b(mapKey);
                    return;
                }
                return;
            }
            return;
        }
        loadedPlacemarks.addAll(response);
        PlacemarkMarkerTask markerTask = new PlacemarkMarkerTask();
        // Each later page gets a slightly lower marker weight, down to 1.0
        if (markerWeight <= 1.0f) {
            markerTask.weight = 1.0f;
        } else {
            markerWeight -= 0.1f;
            markerTask.weight = markerWeight;
        }
        markerTasks.add(markerTask);
        markerTask.execute(response.toArray(new Placemark[response.size()]));
        if (request.isLastPage()) {
            pageStatus.finish();
        }
    }

    @Override
    public void onComplete() {
    }

    public final void startLoading() {
        if (!pageStatus.isStarted()) {
            pageStatus.start();
            request.sendRequest();
        }
    }

    /**
     * Sends the transaction to the map view once markerStatus is done, but skips it when i1 is not
     * set. Transactions that arrive earlier wait in queuedTransactions.
     */
    public final void dispatchTransaction(Transaction tr) {
        if (tr.getMarkers() != null && tr.getMarkers().length > 0) {
            if (markerStatus.isDone()) {
                GLTextureMapView mapView = ((MapView$f) this.owner).this$0.i1;
                if (mapView != null) {
                    mapView.addTransaction(tr);
                }
            } else {
                queuedTransactions.add(tr);
            }
        }
    }

    @Override
    public void onError(Throwable th) {
        pageStatus.error(th);
        MapView$f mapCallback = (MapView$f) this.owner;
        mapCallback.this$0.j();
        mapCallback.this$0.post(new MapLoadFailedRunnable(mapCallback, th));
    }
}
