/*
 * Pages a fixed list of prebuilt views: each page is added to the container when shown and removed
 * when destroyed, so the page object is the view itself. Titles are optional and set through the
 * chainable setTitle. Returning POSITION_NONE makes notifyDataSetChanged rebuild every page.
 */
package com.hg.newhome.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> list;
    private List<String> titles;

    public ViewPagerAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list != null)
            return list.size();
        return 0;
    }

    public ViewPagerAdapter setTitle(List<String> list) {
        this.titles = list;
        return this;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every page title is empty.
        if (titles == null)
            return "";
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
