/*
 * Shows a route's steps one per page in a ViewPager, with previous and next buttons and an
 * accessibility announcement of the current step. onFinishInflate wires up the pager, its adapter
 * and both buttons, so setRoute, setStepIndex and refresh need inflation to have finished.
 * setRoute stores the route and rebuilds the pages. Each page change notifies the listener with
 * the step index, updates the buttons, relayouts the pager and announces the step. toDisplayIndex
 * mirrors indexes in right-to-left layouts; the mapping is its own inverse, so it converts both
 * from step to page and from page to step.
 */
package com.valrorio.meridian.maps.directions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.UnitLocale;

public class DirectionsControl extends FrameLayout implements ViewPager.OnPageChangeListener {

	public interface DirectionsControlListener {
		void onDirectionsStepChanged(int index);
	}

	private Route route;

	private DirectionsStepPager stepPager;
	private DirectionsControlListener listener;
	private ImageButton previousButton;
	private ImageButton nextButton;

	public DirectionsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mr_directions_control, this);
	}

	/**
	 * Needs a non-null route. The previous button is hidden on the first page and the next button
	 * on the last; with a single step, both are hidden.
	 */
	private void updateButtons() {
		int index = stepPager.getCurrentItem();

		if (index == 0) {
			previousButton.setVisibility(INVISIBLE);
		} else {
			previousButton.setVisibility(VISIBLE);
		}

		if (index == route.getSteps().size() - 1) {
			nextButton.setVisibility(INVISIBLE);
		} else {
			nextButton.setVisibility(VISIBLE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		stepPager = (DirectionsStepPager) findViewById(R.id.mr_view_pager);
		stepPager.setAdapter(new StepPagerAdapter());
		stepPager.addOnPageChangeListener(this);

		previousButton = (ImageButton) findViewById(R.id.mr_previous_step);
		nextButton = (ImageButton) findViewById(R.id.mr_next_step);

		// Each click moves one page; updateButtons hides whichever button would move past either
		// end.
		View.OnClickListener buttonListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				int index = stepPager.getCurrentItem();

				if (view.equals(previousButton)) {
					stepPager.setCurrentItem(index - 1);
				} else if (view.equals(nextButton)) {
					stepPager.setCurrentItem(index + 1);
				}
			}
		};

		previousButton.setOnClickListener(buttonListener);
		nextButton.setOnClickListener(buttonListener);
	}

	/**
	 * For right to left layout, the pager smooth scrolls to the left, while the directions presented
	 * decrease in index. This function returns the corresponding display index.
	 *
	 * @param index the standardized index
	 * @return the index to display
	 */
	private int toDisplayIndex(int index) {
		// Example: with 5 steps in right-to-left layout, page 0 shows step 4 and page 4 shows step
		// 0. Left-to-right layout, or no route, leaves the index unchanged.
		int displayIndex = index;

		boolean rightToLeft = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

		if (route != null && rightToLeft) {
			displayIndex = route.getSteps().size() - index - 1;
		}

		return displayIndex;
	}

	@Override
	public void onPageSelected(int position) {
		if (listener != null) {
			// The listener receives the step index, not the pager position.
			listener.onDirectionsStepChanged(toDisplayIndex(position));
		}

		updateButtons();
		// The pager takes the height of the current step (DirectionsStepPager.onMeasure).
		stepPager.requestLayout();

		// This assumes a route is set, which holds whenever pages exist, because getCount is 0
		// without one.
		RouteStep step = route.getSteps().get(toDisplayIndex(position));
		String stepPrefix = getDistanceText(step) + " ";
		String contentDesc = stepPrefix + step.getInstructions();

		// If we don't adjust the content description, the user won't know which step is active.
		stepPager.announceForAccessibility(contentDesc);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Because getItemPosition returns POSITION_NONE, this recreates every page, picking up changed
	 * distances and instructions.
	 */
	public void refresh() {
		stepPager.getAdapter().notifyDataSetChanged();
	}

	public void setListener(DirectionsControlListener listener) {
		this.listener = listener;
	}

	public void setRoute(Route route) {
		// Passing the same route object again returns early; call refresh when its steps change in
		// place.
		if (route == this.route) {
			return;
		}

		this.route = route;
		stepPager.getAdapter().notifyDataSetChanged();
		// With a null route the adapter reports zero pages, and the buttons are left as they were.
		if (route != null) {
			updateButtons();
		}
	}

	public void setStepIndex(int index) {
		// Converts the step index to a page position, which matters only in right-to-left layout.
		stepPager.setCurrentItem(toDisplayIndex(index));
	}

	public DirectionsControlListener getListener() {
		return listener;
	}

	private class StepPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if (route != null) {
				return route.getSteps().size();
			} else {
				return 0;
			}
		}

		/** One page per step: its distance and instructions, tagged for DirectionsStepPager. */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RouteStep step = route.getSteps().get(toDisplayIndex(position));
			TextView page = new TextView(container.getContext());
			page.setText(getDistanceText(step) + " " + step.getInstructions());
			page.setTextColor(getContext().getColor(R.color.mr_white));
			page.setTag("step" + position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and recreate every page on each
			// notifyDataSetChanged.
			return POSITION_NONE;
		}
	}

	public String getDisplayDistanceInFeet(double feet) {

		// Distances under one foot are shown as one foot.
		if (Double.compare(feet, 1.0) < 0) {
			return getResources().getQuantityString(R.plurals.mr_distance_display_feet, 1, 1.0);
		} else {
			// The plural form is chosen from the truncated whole number, and the full value is
			// what gets formatted: 1.7 feet uses quantity 1 and formats 1.7.
			return getResources().getQuantityString(R.plurals.mr_distance_display_feet, (int) feet, feet);
		}
	}

	public String getDisplayDistanceInMeters(float meters) {

		// Distances under one meter are shown as one meter.
		if (Float.compare(meters, 1.0f) < 0) {
			return getResources().getQuantityString(R.plurals.mr_distance_display_meter, 1, 1.0);
		} else {
			return getResources().getQuantityString(R.plurals.mr_distance_display_meter, (int) meters, meters);
		}
	}

	public String getDistanceText(RouteStep step) {
		String text;

		// Locales that are not metric get the step's meters converted by UnitLocale before
		// formatting; metric locales format the meters directly.
		if (UnitLocale.getDefault() != UnitLocale.Metric) {

			text = getDisplayDistanceInFeet(UnitLocale.metersToDefaultDistanceMeasure(step.getUpdatingDistance()));
		} else {
			text = getDisplayDistanceInMeters(step.getUpdatingDistance());
		}
		return text;
	}

}
