/*
 * List adapter for found Bluetooth devices. Rows show display names, and a map from display name
 * to Bluetooth address lets a caller turn a chosen row back into its address. putItemAll merges
 * new entries into the map and rebuilds the rows from its keys. clear empties both the rows and
 * the map.
 */
package com.lge.wman.ui.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.wman.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SetupCandidateAdapter extends ArrayAdapter<String> {

    Activity mActivity;
    LayoutInflater mInflater;
    HashMap<String, String> mDeviceitems;

    /**
     * Holds the row's TextView and is stored as the row's tag, so recycled rows skip the view
     * lookup.
     */
    public class ItemCache {

        public final TextView btDeviceAddr;

        public ItemCache(View convertView) {
            btDeviceAddr = (TextView) convertView.findViewById(R.id.found_bt_device_addr);
        }
    }

    public SetupCandidateAdapter(Activity activity) {
        super(activity, R.layout.setup_found_bt_list_item, new ArrayList<String>());

        this.mActivity = activity;
        this.mInflater = activity.getLayoutInflater();
        mDeviceitems = new HashMap<String, String>();
    }

    @Override
    public int getCount(){
        return super.getCount();
    }

    @Override
    public String getItem(int position){
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ItemCache cache;

        // A new row is inflated only when there is no recycled view. A recycled row reuses the
        // cache from its tag.
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.setup_found_bt_list_item, parent, false);
            cache = new ItemCache(rowView);
            rowView.setTag(cache);
        } else {
            rowView = convertView;
            cache = (ItemCache) rowView.getTag();
        }

        String displayName = getItem(position);
        cache.btDeviceAddr.setText(displayName);

        return rowView;
    }

    public void putItemAll(Map<String, String> all){
        // The shown rows are rebuilt from every key of the merged map, so each name appears once.
        // Order follows HashMap iteration, not the order given.
        mDeviceitems.putAll(all);
        super.clear();
        super.addAll(mDeviceitems.keySet());
    }

    @Override
    public void clear(){
        super.clear();
        mDeviceitems.clear();
    }

    /**
     * Returns null for an unknown name. When two devices share a display name, only the address
     * merged last is kept.
     */
    public String getBtAddressByDisplayName(String displayName){
        return mDeviceitems.get(displayName);
    }
}
