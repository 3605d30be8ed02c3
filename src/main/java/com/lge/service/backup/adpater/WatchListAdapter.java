/*
 * Binds each restore row to one list row and picks what the row shows from the item's status
 * alone. The same view may be reused for another item, so every widget is set again on each call.
 * removeItem drops an item by position and ignores positions at or beyond the count.
 */
package com.lge.service.backup.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lge.service.backup.BackupItem.WatchBackupItem;
import com.lge.service.backup.R;
import com.lge.service.backup.util.Constants.Type;

import java.util.List;

/**
 * Rows of what is restored: the checkbox before the restore, a progress bar while it runs, the
 * result after it.
 */
public class WatchListAdapter extends ArrayAdapter<WatchBackupItem> {

	private final LayoutInflater mInflater;
	private final int mResource;

	public WatchListAdapter(Context context, int resource, List<WatchBackupItem> items) {
		super(context, resource, items);
		mInflater = LayoutInflater.from(context);
		mResource = resource;
	}

	/**
	 * Removes the row at the position, if the list has one there.
	 */
	public void removeItem(int position) {
		// Positions equal to or greater than the count are skipped, so removing from a list of 3
		// at position 3 does nothing.
		if (position < getCount()) {
			remove(getItem(position));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still carries the last item's state, which is why each widget below is
		// set again rather than only when it changes.
		View view = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
		WatchBackupItem item = getItem(position);
		// SENDING and RESTORING count as running, COMPLETED and INCOMPLETED as done, and every
		// other status, DEFAULT among them, as neither.
		boolean running = item.status == Type.SENDING || item.status == Type.RESTORING;
		boolean done = item.status == Type.COMPLETED || item.status == Type.INCOMPLETED;
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		checkBox.setChecked(item.isChecked);
		// The checkbox shows only in the neither case: a RESTORING row hides it and shows the
		// progress bar, while a DEFAULT row shows it and hides both the progress bar and the
		// result.
		checkBox.setVisibility(running || done ? View.GONE : View.VISIBLE);
		((TextView) view.findViewById(R.id.item_name)).setText(item.dataType);
		((TextView) view.findViewById(R.id.item_count)).setText(item.countType);
		view.findViewById(R.id.item_progress).setVisibility(running ? View.VISIBLE : View.GONE);
		TextView result = (TextView) view.findViewById(R.id.item_result);
		result.setVisibility(done ? View.VISIBLE : View.GONE);
		// The text is set even when the result is hidden; any status but COMPLETED takes the
		// unsuccessful string, though only INCOMPLETED rows make it visible.
		result.setText(item.status == Type.COMPLETED ? R.string.STR_LGBK_RT_LB_END : R.string.res_unsuccessful);
		return view;
	}
}
