/*
 * Shows one saved test, whose id the list screen leaves in the static mID, on three pager pages.
 * The adapter keeps the three fragment instances it was given, and each page change calls updateUI
 * on the instance just selected.
 */
package lgm.chronograph.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import lgm.chronograph.R;
import lgm.chronograph.adapter.TestFragmentPagerAdapter;
import lgm.chronograph.fragment.Data1Fragment;
import lgm.chronograph.fragment.Data2Fragment;
import lgm.chronograph.fragment.Data3Fragment;

/**
 * The saved test mID on three pages. Pages 2 and 3 fill themselves only when selected.
 */
public class DataActivity extends FragmentActivity {
    public static int mID = 0;

    private TestFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of two keeps every page alive, so the instance that updateUI
        // reaches still has its view.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = new TestFragmentPagerAdapter(getSupportFragmentManager(), new Data1Fragment(), new Data2Fragment(), new Data3Fragment());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // The casts follow the order in which the fragments are passed to the adapter, so
                // reordering them there breaks these casts.
                if (index == 0) ((Data1Fragment) pagerAdapter.getItem(index)).updateUI();
                else if (index == 1) ((Data2Fragment) pagerAdapter.getItem(index)).updateUI();
                else if (index == 2) ((Data3Fragment) pagerAdapter.getItem(index)).updateUI();
            }
        });
        ListActivity.initBottomBar(this);
    }
}
