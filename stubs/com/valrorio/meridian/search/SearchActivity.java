// Stand-in for the map SDK's placemark search screen (not served): lists the placemarks of an app from the map
// server, less the excluded keys, filtered by the typed text; the picked placemark is the result.
package com.valrorio.meridian.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.PlacemarksRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {
    public static final String APP_KEY = "meridian.AppKey";
    public static final String EXCLUSIONS = "meridian.SearchExclusions";
    public static final String RESULT = "meridian.SearchResult";

    public static class SearchResult implements Serializable {
        private final Placemark placemark;

        public SearchResult(Placemark placemark) {
            this.placemark = placemark;
        }

        public Placemark getPlacemark() {
            return placemark;
        }
    }

    public static Intent createIntent(Context context, EditorKey appKey, List<EditorKey> exclusions) {
        return new Intent(context, SearchActivity.class).putExtra(APP_KEY, appKey)
                .putExtra(EXCLUSIONS, exclusions == null ? null : new ArrayList<>(exclusions));
    }

    public static SearchResult getSearchResult(Intent data) {
        return (SearchResult) data.getSerializableExtra(RESULT);
    }

    public final List<Placemark> placemarks = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    private final List<Placemark> shown = new ArrayList<>();
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mr_search);
        EditorKey appKey = (EditorKey) getIntent().getSerializableExtra(APP_KEY);
        final List<?> exclusions = (List<?>) getIntent().getSerializableExtra(EXCLUSIONS);
        EditText field = new EditText(this);
        ListView list = new ListView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        root.addView(list);
        setContentView(root);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent(getIntent()).putExtra(RESULT, new SearchResult(shown.get(position))));
            finish();
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                query = s.toString().trim().toLowerCase();
                refresh();
            }
        });
        new PlacemarksRequest.Builder().setAppKey(appKey).setListener(new MeridianRequest.Listener<List<Placemark>>() {
            @Override
            public void onResponse(List<Placemark> page) {
                for (Placemark p : page) {
                    if (p.getName() != null && (exclusions == null || !exclusions.contains(p.getKey()))) placemarks.add(p);
                }
                refresh();
            }
        }).build().sendRequest();
    }

    private void refresh() {
        shown.clear();
        adapter.clear();
        for (Placemark p : placemarks) {
            if (p.getName().toLowerCase().contains(query)) {
                shown.add(p);
                adapter.add(p.getName());
            }
        }
    }
}
