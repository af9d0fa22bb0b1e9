/*
 * Makes the pager's height follow the page on screen. The page tagged "step" plus the current item
 * index is measured at its natural height, and that height is forced on the pager. If no page
 * carries that tag, normal measuring applies.
 */
package com.valrorio.meridian.maps.directions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DirectionsStepPager extends ViewPager {

	public DirectionsStepPager(Context context) {
		super(context);
	}

	public DirectionsStepPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		View view = findViewWithTag("step" + getCurrentItem());

		if (view == null) {
			// The pager adds its pages in its first measure: measure it once, then look again.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			view = findViewWithTag("step" + getCurrentItem());
		}

		if (view != null) {
			// Unbounded height lets the page report its full natural height at the pager's width.
			view.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
