/*
 * Help screen that lists guide topics under three section headers (basic, advanced, guide) through
 * GuideListAdapter. Separately, it parses GuideDataStorage from resource arrays. A row click maps
 * the list position to a GuideData entry by subtracting the row's view type. Rows of the guide
 * section open a dialog posted through EventBus, and every other row starts GuideContentsActivity
 * with that entry's data as extras.
 */
package com.lge.wman.ui.main.guide;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.p2p.utils.Logging;
import com.lge.wman.main.R;
import com.lge.wman.ui.common.CommonActivity;
import com.lge.wman.ui.utils.DialogActivity;

import de.greenrobot.event.EventBus;

public class GuideTitlesListActivity extends CommonActivity {

    /**
     * The view-type value that marks rows of the third ("guide") section; it also serves as the
     * dialog's request value.
     */
    public static final int GUIDE_SECTION_GUIDE = 3;
    private GuideListAdapter mGuideListAdapter;
    private ArrayAdapter<String> mAdapterBasic;
    private ArrayAdapter<String> mAdapterAdvanced;
    private ArrayAdapter<String> mAdapterGuide;
    private GuideDataStorage mGuideDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_items_layout);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(R.string.option_menu_help);
        }
        initGuideData();
        initGuideListView();
    }

    // Guide data: items, sub-items, strings, images
    private void initGuideData() {
        final Resources resources = getResources();
        final String[] guideItems = resources.getStringArray(R.array.guide_items);
        final String[] guideTitlesSecond = resources.getStringArray(R.array.guide_title_second);
        final String[] guideContents = resources.getStringArray(R.array.guide_contents);
        final String[] guidePageNumber = resources.getStringArray(R.array.guide_items_page_number);
        final String[] guideImages = resources.getStringArray(R.array.guide_image);

        // The storage parses while it is built, so a malformed page-number array fails here during
        // onCreate.
        mGuideDataList = new GuideDataStorage(guideItems, guideTitlesSecond, guidePageNumber,
                guideContents, guideImages);
    }

    private void initGuideListView() {
        final ListView guideListView = (ListView) findViewById(R.id.guide_list_basic);
        initGuideListHeaderView();
        initGuideListAdapterView();
        // Sections are added in this order, which fixes where each section's rows sit in the list
        // and so the offsets used by the click listener.
        mGuideListAdapter.addSection(getString(R.string.guide_title_header_basic), mAdapterBasic);
        mGuideListAdapter
                .addSection(getString(R.string.guide_title_header_advanced), mAdapterAdvanced);
        mGuideListAdapter.addSection(getString(R.string.guide_title_header_guide), mAdapterGuide);
        guideListView.setAdapter(mGuideListAdapter);
        guideListView.setOnItemClickListener(mGuideListClickListener);
    }

    private void initGuideListHeaderView() {
        mGuideListAdapter = new GuideListAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView,
                    ViewGroup parent) {
                View view = getLayoutInflater().inflate(R.layout.guide_header_layout, parent,
                        false);
                TextView header = (TextView) view.findViewById(R.id.header);
                header.setText(caption);

                return view;
            }
        };
    }

    private void initGuideListAdapterView() {
        final Resources resources = getResources();
        // These arrays only supply row labels; the click handler takes the data from
        // mGuideDataList, so the labels must follow guide_items in the same order.
        final String[] guideTitlesBasic = resources.getStringArray(R.array.guide_title_basic);
        final String[] guideTitlesAdvanced = resources.getStringArray(R.array.guide_title_advanced);
        final String[] guideTitlesGuide = resources.getStringArray(R.array.guide_title_guide);

        mAdapterBasic = new ArrayAdapter<String>(this, R.layout.guide_list_item_view,
                guideTitlesBasic);
        mAdapterAdvanced = new ArrayAdapter<String>(this, R.layout.guide_list_item_view,
                guideTitlesAdvanced);
        mAdapterGuide = new ArrayAdapter<String>(this, R.layout.guide_list_item_view,
                guideTitlesGuide);
    }

    private OnItemClickListener mGuideListClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions include the section header rows, while mGuideDataList holds only
            // guide items. The row's view type is subtracted as the offset to reach the matching
            // entry.
            final int nItemType = mGuideListAdapter.getItemViewType(position);
            GuideData data = mGuideDataList.get(position - nItemType);
            Logging.d("nItemType = ", nItemType);
            // Rows in the guide section show an OK/Cancel dialog titled with the entry's title and
            // tagged "dialog_cause_guide" instead of opening the paged guide.
            if (nItemType == GUIDE_SECTION_GUIDE) {
                final EventBus eventBus = EventBus.getDefault();
                DialogActivity.showDialog(eventBus, getApplicationContext(), data.getTitle(),
                        R.string.guide_description_user_guide, -1, "dialog_cause_guide",
                        R.string.ok_SHORT, R.string.cancel, GUIDE_SECTION_GUIDE);
            } else {
                startGuideItem(data);
            }
        }
    };

    private void startGuideItem(GuideData data) {
        Bundle extras = new Bundle();

        // These keys match the ones GuideContentsActivity reads. The start position is always 0,
        // so a guide opened from this list begins on its first page.
        extras.putInt("pagenumber", data.getPageNumber());
        extras.putString("title", data.getTitle());
        extras.putStringArray("description", data.getDescription());
        extras.putStringArray("image", data.getImage());
        extras.putInt("position", 0);
        extras.putStringArray("title_second", data.getTitleSecond());

        final Intent intent = new Intent(getApplicationContext(), GuideContentsActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up button behaves like the back key and closes this screen.
                this.onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The section adapter is cleared after the superclass teardown, once the list no longer
        // needs it.
        mGuideListAdapter.clear();
    }
}
