/*
 * Declares nothing beyond the inherited ViewPager page-change callbacks.
 */
package com.sms.nice.viewpagerindicators;

import android.support.v4.view.ViewPager;

public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {

}
