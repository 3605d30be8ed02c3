/*
 * Lists a guide's second-level titles received as intent extras. Tapping one opens
 * GuideContentsActivity on that page, passing the full arrays so the pager can still move to the
 * other pages. The extras are read before the list is built, because the adapter uses the title
 * array directly.
 */
package com.lge.wman.ui.main.guide;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lge.wman.main.R;
import com.lge.wman.ui.common.CommonActivity;

public class GuideTitlesSecondListActivity extends CommonActivity
        implements
        AdapterView.OnItemClickListener {

    private ArrayAdapter<String> mAdapter;
    private ListView mGuideTitleSecondListView;
    private String[] mGuideTitlesSecond;
    private String[] mDescription;
    private int mPageNumber;
    private String[] mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_items_second_layout);
        final String title = initGuideDataCompose();

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        initGuideTitleSecondListView();
    }

    private void initGuideTitleSecondListView() {
        mAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1, mGuideTitlesSecond);
        mGuideTitleSecondListView = (ListView) findViewById(R.id.guide_list_second);
        mGuideTitleSecondListView.setAdapter(mAdapter);
        mGuideTitleSecondListView.setOnItemClickListener(this);
    }

    /**
     * @return Activity title;
     */
    private String initGuideDataCompose() {
        final Intent intent = getIntent();
        final String title = intent.getStringExtra("title");
        // A missing page-number extra defaults to GUIDE_SECOND_PAGE, so GuideContentsActivity then
        // takes its multi-page path with dots and previous/next buttons.
        mPageNumber = intent.getIntExtra("pagenumber", GuideDataStorage.GUIDE_SECOND_PAGE);
        mGuideTitlesSecond = intent.getStringArrayExtra("title_second");
        mDescription = intent.getStringArrayExtra("description");
        mImage = intent.getStringArrayExtra("image");
        return title;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Bundle extras = new Bundle();

        // The tapped row becomes the start page, and its second-level title becomes the action bar
        // title of the paged guide.
        extras.putInt("position", position);
        extras.putString("title", mGuideTitlesSecond[position]);
        // GuideContentsActivity indexes every array up to pagenumber minus 1, so the arrays
        // forwarded here need at least mPageNumber entries each.
        extras.putInt("pagenumber", mPageNumber);
        extras.putStringArray("title_second", mGuideTitlesSecond);
        extras.putStringArray("description", mDescription);
        extras.putStringArray("image", mImage);

        final Intent intent = new Intent(this, GuideContentsActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }
}
