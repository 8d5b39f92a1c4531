package se.galvolin.rumble.util;

import android.support.v4.view.ViewPager;

/**
 * This interface allows for an interaction between ViewPager and a page indicator. If using a
 * ViewPagerIndicator, it needs to be given a ViewPager so it can call the pager's OnPageChangeListener methods.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	/**
	 * The indicator needs its pager before it can relay page changes.
	 */
	public void setViewPager(ViewPager viewPager);
	public void setViewPager(ViewPager viewPager, int initialPosition);

	/**
	 * Call when the pager's set of pages changes.
	 */
	public void notifyDataSetChanged();
	public void setCurrentItem(int item);

	/**
	 * Receives the page change events that the indicator passes on.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
