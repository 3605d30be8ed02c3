/*
 * Shows a paged guide in which each page has a second-level title, a drawable image looked up by
 * name, and a description. onCreate first fills the page arrays and the page count. A URI
 * containing "gotoguide" gives a fixed two-page connection guide; otherwise the values come from
 * the intent extras sent by the list activities. initButton then either shows a single OK button
 * or builds dot indicators with previous/next/done buttons, and initViewPager attaches the adapter
 * at the start page. Page changes call indicatorCompose and buttonCompose, so the dots and buttons
 * follow the visible page. The data must be loaded before initButton and initViewPager, because
 * both read mGuidePageNumber and the adapter indexes the arrays by page.
 */
package com.lge.wman.ui.main.guide;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.wman.main.R;

public class GuideContentsActivity extends Activity {

    private ViewPager mPager;
    private PagerAdapterClass mPagerAdapter;
    private LinearLayout mGuideIndicatorLayout;
    private ImageView[] mGuideIndicatorView;
    private Button mGuideButtonLeft;
    private Button mGuideButtonRight;
    private TextView mGuideDescriptionView;
    private ImageView mGuideImageView;
    private int mGuidePosition;
    private String[] mGuideTitlesSecond;
    private String[] mDescription;
    private String[] mImage;
    private int mGuidePageNumber;
    private TextView mGuideSecondTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_contents_layout);

        final String title;
        final Uri uriData = getIntent().getData();
        // The URI check wins over the extras, so a launch with a "gotoguide" URI ignores any guide
        // data passed as extras.
        if (uriData != null && uriData.toString().contains("gotoguide")) {
            title = initConnectWatchAndPhone();
        } else {
            title = initGuideDataCompose();
        }

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(title);
        }

        initButton();
        initViewPager();
    }

    /**
     * Sets up the "connect watch and phone" guide, used when the activity is
     * opened with a "gotoguide" URI.
     * 
     * @return Activity title;
     */
    private String initConnectWatchAndPhone() {
        final Resources resources = getResources();
        // The title is the fifth entry of the guide_items array, the same array
        // GuideTitlesListActivity parses into GuideDataStorage.
        final String title = resources.getStringArray(R.array.guide_items)[4];
        mGuidePosition = 0;
        // Two pages equals GuideDataStorage.GUIDE_SECOND_PAGE, so initButton takes the multi-page
        // path; each of the three arrays below holds exactly two entries to match.
        mGuidePageNumber = 2;
        mGuideTitlesSecond = new String[] {
                getString(R.string.guide_title_second_connect_1),
                getString(R.string.guide_title_second_connect_2)
        };
        mDescription = new String[] {
                getString(R.string.guide_description_connect_1),
                getString(R.string.guide_description_connect_2)
        };
        mImage = new String[] {
                "connect_watch_and_phone",
                "connect_watch_and_phone_2"
        };
        return title;
    }

    /**
     * @return Activity title;
     */
    private String initGuideDataCompose() {
        final Intent intent = getIntent();
        final String title = intent.getStringExtra("title");
        // With no extras, the guide starts at page 0 with one page. The arrays then stay null, and
        // the adapter would fail when it indexes them.
        mGuidePosition = intent.getIntExtra("position", 0);
        mGuidePageNumber = intent.getIntExtra("pagenumber", 1);
        mGuideTitlesSecond = intent.getStringArrayExtra("title_second");
        mDescription = intent.getStringArrayExtra("description");
        mImage = intent.getStringArrayExtra("image");
        return title;
    }

    private void initButton() {
        mGuideButtonLeft = (Button) findViewById(R.id.bt_left);
        mGuideButtonRight = (Button) findViewById(R.id.bt_right);
        mGuideIndicatorLayout = (LinearLayout) findViewById(R.id.guide_indicator_layout);

        // A guide with fewer than two pages gets one OK button that closes the activity, with no
        // previous button and no dots.
        if (mGuidePageNumber < GuideDataStorage.GUIDE_SECOND_PAGE) {
            mGuideButtonRight.setText(R.string.ok_SHORT);
            mGuideButtonLeft.setVisibility(View.GONE);
            mGuideIndicatorLayout.setVisibility(View.GONE);
            mGuideButtonRight.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // initIndicator must run before indicatorCompose, which dereferences every dot view it
            // created. Both are set for the start position here, so the first page is correct
            // before any page-change callback.
            initIndicator();
            indicatorCompose(mGuidePosition);
            buttonCompose(mGuidePosition);
        }
    }

    private void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.guide_pager);
        mPager.setOnPageChangeListener(mPageChangeListener);
        mPagerAdapter = new PagerAdapterClass();
        mPagerAdapter.notifyDataSetChanged();
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mGuidePosition);
    }

    private int getSize(int id) {
        return getApplicationContext().getResources().getDimensionPixelSize(id);
    }

    private void initIndicator() {
        // Only the first mGuidePageNumber slots are filled and used by the loop below and by
        // indicatorCompose.
        mGuideIndicatorView = new ImageView[mGuidePageNumber + 1];

        for (int i = 0; i < mGuidePageNumber; i++) {
            mGuideIndicatorView[i] = new ImageView(GuideContentsActivity.this);
            mGuideIndicatorView[i].setImageResource(R.drawable.ic_page_view_off);
            mGuideIndicatorView[i].setVisibility(View.VISIBLE);
            // Every dot except the last gets an end margin, so spacing falls only between dots;
            // with 3 pages, dots 0 and 1 get the margin.
            if (i < mGuidePageNumber - 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMarginEnd(getSize(R.dimen.help_indicator_margin_end));
                mGuideIndicatorView[i].setLayoutParams(params);
            }
            mGuideIndicatorLayout.addView(mGuideIndicatorView[i]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets both buttons for a page index. With 3 pages, position 0 hides Previous and shows Next,
     * position 1 shows both, and position 2 shows Previous and Done.
     */
    private void buttonCompose(int position) {
        if (position > 0) {
            mGuideButtonLeft.setVisibility(View.VISIBLE);
            mGuideButtonLeft.setText(R.string.guide_previous_SHORT);
            mGuideButtonLeft.setOnClickListener(mPreviousClickListener);
        } else {
            mGuideButtonLeft.setVisibility(View.GONE);
        }

        // getViewpageNumber is the last page index, so Next is replaced by Done only on the final
        // page.
        if (position < getViewpageNumber()) {
            mGuideButtonRight.setText(R.string.guide_next_SHORT);
            mGuideButtonRight.setOnClickListener(mNextClickListener);
        } else {
            mGuideButtonRight.setText(R.string.guide_done_SHORT);
            mGuideButtonRight.setOnClickListener(mDoneClickListener);
        }
    }

    private void indicatorCompose(int position) {

        // Exactly one dot, the one at position, shows the "on" drawable; all the others are reset
        // to "off".
        for (int i = 0; i < mGuidePageNumber; i++) {
            if (i == position) {
                mGuideIndicatorView[i].setImageResource(R.drawable.ic_page_view_on);
            } else {
                mGuideIndicatorView[i].setImageResource(R.drawable.ic_page_view_off);
            }
        }
    }

    /**
     * Last valid page index; for a 2-page guide this is 1.
     */
    private int getViewpageNumber() {
        return mGuidePageNumber - 1;
    }

    @Override
    protected void onDestroy() {
        mPager = null;
        mPagerAdapter = null;
        super.onDestroy();
    }

    /**
     * Builds one page view per index on demand; getCount is the page count, so the pager never
     * asks for a position outside the data arrays.
     */
    private class PagerAdapterClass extends PagerAdapter {

        public PagerAdapterClass() {
        }

        @Override
        public int getCount() {
            return mGuidePageNumber;
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {
            // The three page-view fields are overwritten on every call, so they always point at
            // the most recently created page. addViewPagerScreen must run immediately after these
            // lookups to fill the right page.
            View view = getLayoutInflater().inflate(R.layout.guide_viewpager_layout, null);
            mGuideSecondTitleView = (TextView) view.findViewById(R.id.guide_second_title);
            mGuideImageView = (ImageView) view.findViewById(R.id.guide_image);
            mGuideDescriptionView = (TextView) view.findViewById(R.id.guide_description);

            addViewPagerScreen(position);
            pager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup pager, int position, Object view) {
            pager.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            // The view returned by instantiateItem is itself the key object, so identity
            // comparison is enough.
            return (pager == obj);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Fills the page most recently inflated by instantiateItem. The image is resolved from its
     * name to a drawable ID at runtime with getIdentifier. All three arrays are indexed by page,
     * so each needs at least mGuidePageNumber entries.
     */
    private void addViewPagerScreen(int position) {
        int resID = getApplicationContext().getResources().getIdentifier(mImage[position],
                "drawable", getApplicationContext().getPackageName());
        mGuideSecondTitleView.setText(mGuideTitlesSecond[position]);
        mGuideImageView.setImageResource(resID);
        mGuideDescriptionView.setText(mDescription[position]);
    }

    private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Runs for swipes and for the button clicks below alike, keeping the dots and the
            // button labels and actions in step with the page shown.
            indicatorCompose(position);
            buttonCompose(position);
        }

        @Override
        public void onPageScrollStateChanged(int status) {

        }
    };

    private OnClickListener mPreviousClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Previous is only attached when the current page is above 0, so the new index is
            // never negative.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            mPagerAdapter.notifyDataSetChanged();
        }
    };

    private OnClickListener mNextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Next is only attached while the current page is below the last index, so the new
            // index stays within getCount.
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            mPagerAdapter.notifyDataSetChanged();
        }
    };

    private OnClickListener mDoneClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
