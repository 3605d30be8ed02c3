/*
 * Flattens the sections into one list of rows. getCount, getItem, getItemViewType and getView all
 * map a flat position the same way: they walk the sections in order, treat position 0 of each
 * block as its header and positions 1 to the section's count as its rows, and otherwise subtract
 * the block's size and move on. addSection and clear keep the caption and adapter lists the same
 * length and notify observers after each change. Subclasses supply only the header view.
 */
package com.lge.wman.ui.main.guide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of titled sections: each section is a header row followed by the rows of its adapter. A
 * header's item view type is 0, the rows of section i have type 1 + i.
 */
abstract class GuideListAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;

    private final List<String> mCaptions = new ArrayList<String>();
    /**
     * Parallel to mCaptions: index i of both lists describes section i. The two lists are only
     * changed together.
     */
    private final List<Adapter> mSections = new ArrayList<Adapter>();

    public void addSection(String caption, Adapter adapter) {
        mCaptions.add(caption);
        mSections.add(adapter);
        notifyDataSetChanged();
    }

    public void clear() {
        mCaptions.clear();
        mSections.clear();
        notifyDataSetChanged();
    }

    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : mSections) {
            // Each section takes its rows plus one header. For example, sections of 2 and 3 rows
            // give 3 + 4 = 7.
            count += section.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            if (position == 0) {
                return mCaptions.get(i);
            }
            // With sections of 2 and 3 rows, position 4 is not the first header and is past the
            // first block's 2 rows. It becomes 4 - 3 = 1, which is the second section's item 0.
            // Positions past the end fall out of the loop and get null.
            if (position <= section.getCount()) {
                return section.getItem(position - 1);
            }
            position -= section.getCount() + 1;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The row types run from 1 to the number of sections, plus the header type 0. With no
        // sections this still returns 2, so the count is never below what the platform accepts.
        return 1 + Math.max(1, mSections.size());
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position <= section.getCount()) {
                // A type for each section keeps recycled convertViews within one section's
                // adapter, which the row's own getView then receives.
                return i + 1;
            }
            position -= section.getCount() + 1;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            if (position == 0) {
                return getHeaderView(mCaptions.get(i), i, convertView, parent);
            }
            if (position <= section.getCount()) {
                return section.getView(position - 1, convertView, parent);
            }
            position -= section.getCount() + 1;
        }
        return null;
    }
}
