/*
 * Backs a FragmentPagerAdapter with a caller-owned list that it keeps by reference. The page count
 * is the list size, and each page casts its element to Fragment.
 */
package cn.melvotra.td.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ColleagueViewPagerAdapter extends FragmentPagerAdapter {
    //装载Fragment的集合
    List fragments;

    public ColleagueViewPagerAdapter(List fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
