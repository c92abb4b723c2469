/*
 * Feeds a ViewPager with pages taken straight from a list of prepared Views, adding each one to
 * the pager when its page is created and removing it when destroyed; the View itself is the page
 * key.
 */
package com.alronix.uicontrols;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class GuideViewAdapter extends PagerAdapter
{

	private ArrayList<View> viewList = null;

	public GuideViewAdapter(ArrayList<View> viewList)
	{
		this.viewList = viewList;
	}

	@Override
	public int getCount()
	{

		// A null list yields zero pages instead of failing.
		return viewList != null ? viewList.size() : 0;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView(viewList.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position)
	{
		((ViewPager) container).addView(viewList.get(position), 0);
		// Returning the View itself lets isViewFromObject use a plain identity check.
		return viewList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

}
