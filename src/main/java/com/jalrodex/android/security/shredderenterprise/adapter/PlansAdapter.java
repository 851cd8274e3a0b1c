/*
 * Pager adapter that serves fragments in the order addPage adds them. Page titles come from a
 * fixed two-entry array indexed by position, so titles exist for the first two pages only.
 */
package com.jalrodex.android.security.shredderenterprise.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * PlansAdapter.java
 * Pager adapter to display plan pages
 */
public class PlansAdapter extends FragmentStatePagerAdapter {
    public String[] pageTitles = new String[] { "Basic", "Promo" };
    /**
     * The page count is the size of this list, so pages must be added before the pager reads the
     * adapter.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();

    public PlansAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addPage(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }


}
