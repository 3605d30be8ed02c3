/*
 * Binds setting menu child items to list rows and redraws the list whenever the observed
 * SettingMenu reports a change. getView inflates a row or reuses one through its ItemViewHolder
 * tag, applies the current rotation, then fills the row's text, icon and size label. Each of those
 * three steps looks up the ListPreference under mCurParentKey and marks the row whose position
 * equals the index of that preference's current value. The "picture-size" key switches the row
 * text and size label to the preference's entry arrays. The Context and menu are held weakly, and
 * close() ends the observer registration that the constructor starts.
 */
package com.lge.camera.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lge.app.remoteshutter.R;
import com.lge.camera.components.RotateImageButton;
import com.lge.camera.components.RotateImageSizeButton;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.ColorUtil;
import com.lge.camera.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SettingIntegrateListdapter extends ArrayAdapter<SettingMenuItem> implements Observer {
    /**
     * Key of the parent setting whose children are listed; the three binding helpers read it on
     * every getView, so it should be set before rows are drawn.
     */
    private String mCurParentKey = "";
    /**
     * Rotation given to both buttons of each row; changing it takes effect only when rows are
     * bound again.
     */
    private int mDegree = 0;
    private WeakReference<Context> mContext;
    private WeakReference<SettingMenu> mMenus;

    public SettingIntegrateListdapter(Context context, int resId, SettingMenu settingmenu, ArrayList<SettingMenuItem> ai, boolean issp) {
        super(context, resId, ai);
        this.mContext = new WeakReference(context);
        this.mMenus = new WeakReference(settingmenu);
        // From here on, each notifyObservers call on the menu reaches update(Observable, Object)
        // until close() is called.
        settingmenu.addObserver(this);
    }

    /**
     * Call when the list is discarded. If the menu has already been collected, there is no
     * registration left to remove.
     */
    public void close() {
        SettingMenu menu = this.mMenus.get();
        if (menu != null) {
            menu.deleteObserver(this);
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ItemViewHolder holder;
        Context context = this.mContext.get();
        if (convertView == null) {
            // Inflated without a parent, so the row's layout params are not taken from the list at
            // this point.
            view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.setting_integrate_item_view, null);
            if (view == null) {
                CamLog.w("CameraApp", "SettingIntegrateListdapter error. view is null.");
                return null;
            }
            holder = new ItemViewHolder();
            holder.mRotateImagebutton = (RotateImageButton) view.findViewById(R.id.setting_integrate_item_image);
            holder.mRotateSizeText = (RotateImageSizeButton) view.findViewById(R.id.setting_integrate_item_size_text);
            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled row carries the holder set in the branch above, so the child views are
            // not looked up again.
            holder = (ItemViewHolder) view.getTag();
        }
        SettingMenuItem item = getItem(position);
        // When this check fails, a recycled row is returned with whatever it last showed.
        if (!(item == null || view == null || context == null)) {
            holder.mRotateImagebutton.setDegree(this.mDegree, false);
            holder.mRotateSizeText.setDegree(this.mDegree, false);
            setItemTextView(holder, item, position);
            setRotateImageButtonView(view, holder, item, position);
            setRotateTextViewView(view, holder, item, position);
            holder.mRotateImagebutton.setTextSize(Utils.getPx(getContext(), R.dimen.setting_integrate_child_item_text_size));
        }
        return view;
    }

    public int getCount() {
        return super.getCount();
    }

    public SettingMenuItem getItem(int position) {
        // An empty adapter yields null here rather than an index exception, which isEnabled and
        // getView both handle.
        return getCount() <= 0 ? null : super.getItem(position);
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public boolean isEnabled(int position) {
        SettingMenuItem item = getItem(position);
        // Disabled setting items cannot be clicked in the list.
        return item == null ? false : item.isEnable();
    }

    public void update(Observable observable, Object data) {
        update();
    }

    /**
     * Observer callbacks may come from any thread, so the redraw is posted to the menu's handler.
     * If the menu is gone or mGet is null, no refresh happens.
     */
    public void update() {
        SettingMenu menu = this.mMenus.get();
        if (menu != null && menu.mGet != null) {
            // Refresh the list on the UI thread
            menu.mGet.getHandler().post(new Runnable() {
                public void run() {
                    SettingIntegrateListdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    public void setCurParentKey(String key) {
        this.mCurParentKey = key;
    }

    public String getCurParentKey() {
        return this.mCurParentKey;
    }

    /**
     * Does not call notifyDataSetChanged; the new angle appears on the next bind.
     */
    public void setListItemDegree(int degree) {
        this.mDegree = degree;
    }

    /**
     * Color index 2 marks enabled items and 3 disabled ones. For "picture-size", the label is the
     * entry value at the item's child index in the root item. For example, a value that is child 3
     * of the root shows entriesValue[3]. Other keys, or a missing preference, show the item name.
     */
    private void setItemTextView(ItemViewHolder holder, SettingMenuItem item, int position) {
        int textcolor_index;
        if (item.isEnable()) {
            textcolor_index = 2;
        } else {
            textcolor_index = 3;
        }
        holder.mRotateImagebutton.setTextColor(ColorUtil.getItemColor(textcolor_index));
        SettingMenu menu = this.mMenus.get();
        ListPreference pref = menu.getSetting().getListPreference(this.mCurParentKey);
        if (pref == null || !"picture-size".equals(this.mCurParentKey)) {
            holder.mRotateImagebutton.setText(item.getName());
        } else {
            SettingMenuItem irootitem = menu.getMenuItem(this.mCurParentKey);
            String[] entriesValue = (String[]) pref.getEntryValues();
            if (irootitem != null) {
                int findidex = irootitem.getChildIndex(item.getValue());
                holder.mRotateImagebutton.setText(entriesValue[findidex]);
            }
        }
        // Only the selected row replaces the enabled/disabled color set above. Color 6 marks the row whose position
        // matches the index of the current preference value.
        if (pref == null || position != pref.findIndexOfValue(pref.getValue())) {
            holder.mRotateImagebutton.setTextColor(ColorUtil.getItemColor(textcolor_index));
        } else {
            holder.mRotateImagebutton.setTextColor(ColorUtil.getItemColor(6));
        }
    }

    /**
     * Clears the row background and picks the icon from the menu's icon array by list position. If
     * the array is null or too short, any icon left from a recycled row stays. Image level 1 marks
     * the selected row only while it is enabled; every other row gets level 0.
     */
    private void setRotateImageButtonView(View view, ItemViewHolder holder, SettingMenuItem item, int position) {
        SettingMenu menu = this.mMenus.get();
        if (view != null) {
            view.setBackground(null);
            if (menu != null) {
                int[] settingIcons = menu.getCurSettingMenuIcons(this.mCurParentKey);
                ListPreference pref = menu.getSetting().getListPreference(this.mCurParentKey);
                if (settingIcons != null && settingIcons.length > position) {
                    holder.mRotateImagebutton.setImageResource(settingIcons[position]);
                    if (pref == null || position != pref.findIndexOfValue(pref.getValue()) || !item.isEnable()) {
                        holder.mRotateImagebutton.setImageLevel(0);
                    } else {
                        holder.mRotateImagebutton.setImageLevel(1);
                    }
                }
            }
            if (item.isEnable()) {
                holder.mRotateImagebutton.clearColorFilter();
            } else {
                // Disabled rows are dimmed by a color filter instead of a different icon.
                holder.mRotateImagebutton.setColorFilter(ColorUtil.getDimColorByAlpha());
            }
            // The item name is used as the accessibility label, even when the visible text is a
            // picture-size entry value.
            holder.mRotateImagebutton.setContentDescription(item.getName());
        }
    }

    /**
     * Runs only when both the menu and the preference exist; otherwise the size label keeps its
     * previous state. For "picture-size" the label is made visible (0) and shows
     * entries[childIndex], or "Size" when the preference has no entries. For any other key it is
     * hidden with 8.
     */
    private void setRotateTextViewView(View view, ItemViewHolder holder, SettingMenuItem item, int position) {
        SettingMenu menu = this.mMenus.get();
        if (view != null) {
            // This label uses color index 0 when enabled, unlike the 2 used for the row text.
            int textcolor_index = item.isEnable() ? 0 : 3;
            ListPreference pref = menu == null ? null : menu.getSetting().getListPreference(this.mCurParentKey);
            if (!(menu == null || pref == null)) {
                if ("picture-size".equals(this.mCurParentKey)) {
                    holder.mRotateSizeText.setVisibility(0);
                    SettingMenuItem irootitem = menu.getMenuItem(this.mCurParentKey);
                    if (irootitem != null) {
                        String entries;
                        int findidex = irootitem.getChildIndex(item.getValue());
                        String[] entriesSize = (String[]) pref.getEntries();
                        if (entriesSize != null) {
                            entries = entriesSize[findidex];
                        } else {
                            entries = "Size";
                        }
                        holder.mRotateSizeText.setTextColor(ColorUtil.getItemColor(textcolor_index));
                        holder.mRotateSizeText.setTextTypeface(1);
                        holder.mRotateSizeText.setText(entries);
                        holder.mRotateSizeText.setTextScaleXwrap(Utils.getPx(getContext(), R.dimen.setting_integrate_child_item_size_text_bound));
                    }
                } else {
                    holder.mRotateSizeText.setBackground(null);
                    holder.mRotateSizeText.setVisibility(8);
                }
                if (item.isEnable()) {
                    holder.mRotateSizeText.clearColorFilter();
                } else {
                    holder.mRotateSizeText.setColorFilter(ColorUtil.getDimColorByAlpha());
                }
                // The selected state follows the same rule as image level 1: the current-value
                // position, and only when enabled.
                if (pref == null || position != pref.findIndexOfValue(pref.getValue()) || !item.isEnable()) {
                    holder.mRotateSizeText.setSelected(false);
                } else {
                    holder.mRotateSizeText.setSelected(true);
                }
            }
        }
    }

    /**
     * Caches the two child views of a row and is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    public class ItemViewHolder {
        RotateImageButton mRotateImagebutton;
        RotateImageSizeButton mRotateSizeText;
    }
}
