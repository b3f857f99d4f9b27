/*
 * Hosts four order-list pages in a ViewPager with a tab strip above it, and keeps the strip's
 * styling in step with the visible page. initView builds the views, the four fragments and the
 * pager adapter, then opens the page chosen by the "type" intent extra. A tap on a tab moves the
 * pager, and the pager's page-change listener calls highlightTab. The pager therefore stays the
 * single source of which tab is selected. Page indices 0 to 3 mean the same thing in the fragment
 * list, in onClick's cases and in highlightTab's branches.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Clickable tab containers; each one is routed to onClick, which maps it to a page index.
     */
    RelativeLayout tabAllLayout;
    RelativeLayout tabExchangedLayout;
    RelativeLayout tabShippedLayout;
    RelativeLayout tabCompletedLayout;

    /**
     * Tab labels; highlightTab recolours them so that only the selected one is red.
     */
    TextView tabAllText;
    TextView tabExchangedText;
    TextView tabShippedText;
    TextView tabCompletedText;

    /**
     * Underline views; highlightTab leaves exactly one of them VISIBLE and sets the other three to
     * GONE.
     */
    View tabAllIndicator;
    View tabExchangedIndicator;
    View tabShippedIndicator;
    View tabCompletedIndicator;

    ViewPager viewPager;
    LinearLayout backLayout;

    private FragmentAdapter pagerAdapter;

    Orderlistonefragment allOrdersFragment;
    OrderlisttwoFragment exchangedOrdersFragment;
    OrderlistthreeFragment shippedOrdersFragment;
    OrderlistfourFragment completedOrdersFragment;
    /**
     * The order in which fragments are added to this list fixes their page index, from 0 to 3.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_list);
        tabAllLayout = findViewById(R.id.orderlist_rlall);
        tabExchangedLayout = findViewById(R.id.orderlist_rlydh);
        tabShippedLayout = findViewById(R.id.orderlist_rlyfh);
        tabCompletedLayout = findViewById(R.id.orderlist_rlywc);

        tabAllText = findViewById(R.id.orderlist_all);
        tabExchangedText = findViewById(R.id.orderlist_ydh);
        tabShippedText = findViewById(R.id.orderlist_yfh);
        tabCompletedText = findViewById(R.id.orderlist_ywc);

        tabAllIndicator = findViewById(R.id.orderlist_allview);
        tabExchangedIndicator = findViewById(R.id.orderlist_ydhview);
        tabShippedIndicator = findViewById(R.id.orderlist_yfhview);
        tabCompletedIndicator = findViewById(R.id.orderlist_ywcview);

        viewPager = findViewById(R.id.orderlist_viewpager);
        backLayout = findViewById(R.id.orderlist_lyback);

        // The back row and all four tabs share this activity's onClick, which tells them apart by
        // view id.
        backLayout.setOnClickListener(this);
        tabAllLayout.setOnClickListener(this);
        tabExchangedLayout.setOnClickListener(this);
        tabShippedLayout.setOnClickListener(this);
        tabCompletedLayout.setOnClickListener(this);

        allOrdersFragment = new Orderlistonefragment();
        exchangedOrdersFragment = new OrderlisttwoFragment();
        shippedOrdersFragment = new OrderlistthreeFragment();
        completedOrdersFragment = new OrderlistfourFragment();

        // All four are added in the same order as the tab ids in onClick and the branches in
        // highlightTab, so index n means the same tab everywhere.
        fragments.add(allOrdersFragment);
        fragments.add(exchangedOrdersFragment);
        fragments.add(shippedOrdersFragment);
        fragments.add(completedOrdersFragment);

        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);

        // With four pages, a limit of 4 keeps every other page inside the retained range, so all
        // fragments are created at once and stay alive while swiping. Each fragment starts its
        // network request as soon as its view is created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        // The extra is compared as a string. "0" only sets the page. "1" to "3" also call
        // highlightTab directly, because the page-change listener is attached below and does not
        // exist yet. Any other value leaves the pager on page 0 and calls no highlight.
        if (getIntent().getExtras().getString("type").equals("0")){
            viewPager.setCurrentItem(0);
        }else if (getIntent().getExtras().getString("type").equals("1")){
            highlightTab(1);
            viewPager.setCurrentItem(1, true);
        }else if (getIntent().getExtras().getString("type").equals("2")){
            highlightTab(2);
            viewPager.setCurrentItem(2, true);
        }else if (getIntent().getExtras().getString("type").equals("3")){
            highlightTab(3);
            viewPager.setCurrentItem(3, true);
        }

        // This is registered after the initial page is chosen, so from here on swipes and tab taps
        // restyle the tabs only through onPageSelected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The selected index from the pager is passed straight through; it ranges from 0
                // to 3 because the adapter reports four pages.
                highlightTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        // A tab tap only moves the pager, and styling follows from onPageSelected. Tapping the tab
        // that is already current changes nothing.
        switch (v.getId()) {
            case R.id.orderlist_lyback:
                finish();
                break;
            case R.id.orderlist_rlall:
                // The smooth-scroll flag animates the move, and onPageSelected still fires for the
                // new page.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.orderlist_rlydh:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.orderlist_rlyfh:
                viewPager.setCurrentItem(2, true);
                break;
            case R.id.orderlist_rlywc:
                viewPager.setCurrentItem(3, true);
                break;
        }
    }

    /**
     * Sets the indicator and text colour of all four tabs on every call, so no earlier state has
     * to be undone. An index outside 0 to 3 matches no branch and leaves the tabs unchanged.
     */
    private void highlightTab(int index) {
        if (index == 0) {
            tabAllIndicator.setVisibility(View.VISIBLE);
            tabExchangedIndicator.setVisibility(View.GONE);
            tabShippedIndicator.setVisibility(View.GONE);
            tabCompletedIndicator.setVisibility(View.GONE);

            // 设置文本颜色
            tabAllText.setTextColor(Color.RED);
            // Unselected tabs share one fixed grey, and the selected tab uses Color.RED.
            tabExchangedText.setTextColor(Color.parseColor("#A2A2A2"));
            tabShippedText.setTextColor(Color.parseColor("#A2A2A2"));
            tabCompletedText.setTextColor(Color.parseColor("#A2A2A2"));
        } else if (index == 1) {
            tabAllIndicator.setVisibility(View.GONE);
            tabExchangedIndicator.setVisibility(View.VISIBLE);
            tabShippedIndicator.setVisibility(View.GONE);
            tabCompletedIndicator.setVisibility(View.GONE);

            // 设置文本颜色
            tabAllText.setTextColor(Color.parseColor("#A2A2A2"));
            tabExchangedText.setTextColor(Color.RED);
            tabShippedText.setTextColor(Color.parseColor("#A2A2A2"));
            tabCompletedText.setTextColor(Color.parseColor("#A2A2A2"));
        } else if (index == 2) {
            tabAllIndicator.setVisibility(View.GONE);
            tabExchangedIndicator.setVisibility(View.GONE);
            tabShippedIndicator.setVisibility(View.VISIBLE);
            tabCompletedIndicator.setVisibility(View.GONE);

            // 设置文本颜色
            tabAllText.setTextColor(Color.parseColor("#A2A2A2"));
            tabExchangedText.setTextColor(Color.parseColor("#A2A2A2"));
            tabShippedText.setTextColor(Color.RED);
            tabCompletedText.setTextColor(Color.parseColor("#A2A2A2"));
        } else if (index == 3) {
            tabAllIndicator.setVisibility(View.GONE);
            tabExchangedIndicator.setVisibility(View.GONE);
            tabShippedIndicator.setVisibility(View.GONE);
            tabCompletedIndicator.setVisibility(View.VISIBLE);

            // 设置文本颜色
            tabAllText.setTextColor(Color.parseColor("#A2A2A2"));
            tabExchangedText.setTextColor(Color.parseColor("#A2A2A2"));
            tabShippedText.setTextColor(Color.parseColor("#A2A2A2"));
            tabCompletedText.setTextColor(Color.RED);
        }
    }

    /**
     * Pager adapter that serves already-built fragment instances, rather than creating a new one
     * for each position.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // Replaces the empty default list with the caller's list, so the adapter reads the
            // activity's four fragments directly.
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
            // that position yet. The position must be below getCount, or the list throws.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // This returns 4 here, which sets the range of valid page indices.
            return fragments.size();
        }
    }
}
