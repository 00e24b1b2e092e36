/*
 * Stand-in for the TabsAdapter interface of astuetz's ViewPagerExtensions library (not served):
 * gives the tab view for a page.
 */
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {
	View getView(int position);
}
