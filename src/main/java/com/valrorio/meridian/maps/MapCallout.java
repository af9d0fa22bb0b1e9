/*
 * Map pop-up that shows a title, optional details and a directions button container, built by
 * inflating a layout into itself. The child view fields are looked up in onFinishInflate, so the
 * setters rely on that having run first. Tapping anywhere on the callout is forwarded to the
 * listener, if one is set.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.meridian.R;

public class MapCallout extends RelativeLayout {
	public TextView titleView;
	public TextView detailsView;
	public String title;
	public MapCalloutListener listener;
	public ViewGroup directionsButtonContainer;

	public interface MapCalloutListener {
		void onCalloutClicked();
	}

	public MapCallout(final Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		// The inflated children are attached directly to this layout, which is why findViewById on
		// this view finds them.
		inflater.inflate(R.layout.mr_map_callout, this);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		titleView = (TextView) findViewById(R.id.mr_callout_title);
		detailsView = (TextView) findViewById(R.id.mr_callout_details);

		ImageView directionsButton = (ImageView) findViewById(R.id.mr_callout_button);
		directionsButtonContainer = (ViewGroup) findViewById(R.id.mr_callout_button_container);

		// The click handler covers the whole callout, not just the button; if no listener is set,
		// a tap does nothing.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCalloutClicked();
				}
			}
		});
	}

	public void setDirectionsButtonEnabled(boolean enabled) {
		directionsButtonContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setListener(MapCalloutListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Only VISIBLE counts as enabled; an INVISIBLE container also reads as disabled.
	 */
	public boolean getDirectionsButtonEnabled() {
		return directionsButtonContainer.getVisibility() == View.VISIBLE;
	}
	
	public void setTitle(String title) {
		// The raw value is kept, so getTitle returns null after setTitle(null) even though the
		// view shows empty text.
		this.title = title;

		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setText("");
		}
	}

	public String getTitle() {
		return title;
	}

	public void setDetails(String details) {
		// Null details set the view to GONE, so it takes no space in the layout.
		if (details != null) {
			detailsView.setText(details);
			detailsView.setVisibility(TextView.VISIBLE);
		} else {
			detailsView.setText("");
			detailsView.setVisibility(TextView.GONE);
		}
	}

	/**
	 * Applies only to the title; if called before onFinishInflate, it does nothing.
	 */
	public void setPlacemarkTextMaxLines(int lines) {
		if(titleView != null) {
			titleView.setMaxLines(lines);
		}
	}
}
