/*
 * Pairs fragments with tab titles for a pager: the framework base class serves the fragments, and
 * this class serves the titles by position.
 */
package com.solmeza.flyinghorse.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bellebex.ultimatefram.view.viewpager.UltimateFragPagerAdapter;

import java.util.List;

/**
 * 选项卡页面的适配器：每页一个 Fragment（框架的 UltimateFragPagerAdapter），标题作为选项卡文字。
 */
public class TabAdapter extends UltimateFragPagerAdapter {
    private final List<String> titles;

    public TabAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are matched to fragments by index, so a title list shorter than the fragment list
        // throws here.
        return titles.get(position);
    }
}
