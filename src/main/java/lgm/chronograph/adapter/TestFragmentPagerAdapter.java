package lgm.chronograph.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lgm.chronograph.fragment.Test1Fragment;
import lgm.chronograph.fragment.Test2Fragment;
import lgm.chronograph.fragment.Test3Fragment;

/**
 * Pages made once, so getItem hands back the same instance the pager shows and its updateUI
 * reaches the screen.
 */
public class TestFragmentPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    public TestFragmentPagerAdapter(FragmentManager fm) {
        this(fm, new Test1Fragment(), new Test2Fragment(), new Test3Fragment());
    }

    public TestFragmentPagerAdapter(FragmentManager fm, Fragment... fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
