/*
 * Works like a plain fragment pager but also supplies page titles, pairing the fragment list and
 * the title list by index.
 */
package com.bratevio.sdk.inner.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTitledPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentTitledPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Reads the title at the same index as the fragment, so the title list needs at least as many
     * entries as the fragment list, or the later pages throw.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
