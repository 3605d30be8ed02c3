/*
 * Builds a bar of up to two command buttons inside a given LinearLayout. Callers queue items with
 * add, then call show, which clears the layout and inflates one equal-width button per item. The
 * item list is the source of truth, so each show rebuilds every button from it. setNumOnCmdItem
 * updates an item's count and redraws at once. setButtonText and setButtonEnableState change the
 * drawn views directly and leave the items untouched. The left button is always child 0, and the
 * right one is picked from the child count.
 */
package com.lge.wman.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.wman.main.R;

import java.util.ArrayList;

public class CmdBtnManager {
	/**
	 * Upper limit on items that show will draw; with more queued, show leaves the bar as it was.
	 */
	private static final int NUM_MAX_ITEM = 2;
	private Context mContext;
	private LinearLayout mCmdBtnLayout;
	/**
	 * Items in the order they were added; after show, item i becomes child i of the bar.
	 */
	ArrayList<NavtiveCmdBarItem> mNativeCmdItemAr = new ArrayList<NavtiveCmdBarItem>();

	/**
	 * One queued button: its label, its click listener and an optional count appended to the
	 * label.
	 */
	static class NavtiveCmdBarItem {
		String mLabel;
		/**
		 * When true, a positive mNumOf is appended in brackets, e.g. label "Delete" with count 3
		 * is shown as "Delete(3)".
		 */
		private boolean mInfoNum;
		private int mNumOf;
		View.OnClickListener mListener;

		/**
		 * Leaves mInfoNum false, so no count is ever shown for this item.
		 */
		public NavtiveCmdBarItem(String msLabel,
				View.OnClickListener mrListener) {
			this.mLabel = msLabel;
			this.mListener = mrListener;
			this.mNumOf = 0;
		}

		public NavtiveCmdBarItem(String msLabel, boolean infoNum,
				View.OnClickListener mrListener) {
			this.mLabel = msLabel;
			this.mListener = mrListener;
			this.mInfoNum = infoNum;
			this.mNumOf = 0;
		}
	}

	public CmdBtnManager(LinearLayout cmdBtnLayout, Context context) {
		mContext = context;
		mCmdBtnLayout = cmdBtnLayout;
	}

	public void add(String msLabel, boolean infoNum,
			View.OnClickListener mrListener) {
		NavtiveCmdBarItem rItem = new NavtiveCmdBarItem(msLabel, infoNum,
				mrListener);
		this.mNativeCmdItemAr.add(rItem);
	}

	protected int getCmdItemSize() {
		return this.mNativeCmdItemAr.size();
	}

	/**
	 * Removes and returns the item at aItemIndex; an index at or past the end yields null and
	 * leaves the list unchanged. The drawn bar only changes when show runs again.
	 */
	protected NavtiveCmdBarItem pop(int aItemIndex) {
		NavtiveCmdBarItem rTempItem = null;
		if (aItemIndex < this.mNativeCmdItemAr.size()) {
			rTempItem = this.mNativeCmdItemAr.get(aItemIndex);
		}

		if (rTempItem != null) {
			this.mNativeCmdItemAr.remove(aItemIndex);
		}

		return rTempItem;
	}

	public void clear() {
		this.mNativeCmdItemAr.clear();
	}

	protected ViewGroup getCmdBar() {
		return this.mCmdBtnLayout;
	}

	/**
	 * isSetup picks the transparent setup styling or the normal styling for every button. All
	 * views are removed first, so buttons are never duplicated; with three or more items the
	 * rebuild is skipped entirely.
	 */
	public void show(boolean isSetup) {
		int itemSize = this.mNativeCmdItemAr.size();
		if (itemSize <= NUM_MAX_ITEM) {
			this.mCmdBtnLayout.removeAllViews();
			for (int i = 0; i < itemSize; i++) {
				addViewInternal(this.mNativeCmdItemAr.get(i), isSetup);
			}
		}
	}

	/**
	 * An index at or past the end does nothing, not even a redraw.
	 */
	public void setNumOnCmdItem(int aItemIndex, int numOf) {
		if (aItemIndex < this.mNativeCmdItemAr.size()) {
			NavtiveCmdBarItem item = this.mNativeCmdItemAr.get(aItemIndex);
			if (item != null) {
				item.mNumOf = numOf;
			}

			// Redraws with isSetup false, so the normal styling is applied whichever mode drew the
			// bar before.
			show(false);
		}
	}

	@SuppressWarnings("unused")
	private int getSize(int id) {
		return mContext.getResources().getDimensionPixelSize(id);
	}

	@SuppressWarnings("deprecation")
	private void addViewInternal(NavtiveCmdBarItem aCmdItem, boolean isSetup) {
		// Each button gets its own FrameLayout because setButtonText and setButtonEnableState cast
		// the bar's children to FrameLayout.
		FrameLayout rFrame = new FrameLayout(this.mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.cmd_btn_drawable_layout, null);
		LinearLayout buttonContainer = (LinearLayout) view
				.findViewById(R.id.cmd_btn);
		LinearLayout rButton = (LinearLayout) view
				.findViewById(R.id.cmd_btn_layout);
		TextView btnText = (TextView) view.findViewById(R.id.cmd_btn_text);
		View horizonDivider = view
				.findViewById(R.id.cmd_horizon_divider);

		// These calls restyle the whole bar, not just this button; every item sets the same value,
		// so the result does not depend on the item count.
		if (!isSetup) {
			horizonDivider.setVisibility(View.VISIBLE);
			mCmdBtnLayout.setBackgroundResource(R.color.cmd_background);
		} else {
			horizonDivider.setVisibility(View.GONE);
			mCmdBtnLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.transparent));
			buttonContainer.setBackground(mContext.getResources().getDrawable(
					R.drawable.btn_command_normal));

			buttonContainer.setPadding(0, 0, 0, 0);
		}

		// Items that show a count are disabled while the count is zero
		if (aCmdItem.mInfoNum) {
			if (aCmdItem.mNumOf > 0) {
				btnText.setText(aCmdItem.mLabel + "(" + aCmdItem.mNumOf + ")");
			} else {
				btnText.setText(aCmdItem.mLabel);
				rButton.setEnabled(false);
			}
		} else {
			btnText.setText(aCmdItem.mLabel);
		}

		if (!isSetup) {
			btnText.setTextAppearance(mContext,
					R.style.general_command_button);
		} else {
			btnText.setTextAppearance(mContext,
					R.style.setup_command_bar_normal);
		}

		// Every button is drawn in its selected state.
		rButton.setSelected(true);

		// The disabled style is applied after the mode style above, so it wins for items without a
		// listener.
		if (aCmdItem.mListener != null) {
			rButton.setOnClickListener(aCmdItem.mListener);
		} else {
			rButton.setClickable(false);
			rButton.setEnabled(false);
			btnText.setTextAppearance(mContext,
					R.style.general_list1_disabled);
		}
		rFrame.addView(buttonContainer);
		// Every frame gets weight 1.0, so the bar is split equally, e.g. two items each take half
		// the width.
		this.mCmdBtnLayout.addView(rFrame, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	}

	/**
	 * Works on drawn views only: the text is not stored in the items, so the next show restores
	 * the original labels. A null argument leaves that side unchanged, and getChildAt gives null
	 * for a missing child, which the checks skip.
	 */
	protected void setButtonText(String left, String right) {
		if (mCmdBtnLayout != null) {
			int indexLeft = 0;
			int indexRight = getRightIndex();

			if (left != null) {
				FrameLayout fr = (FrameLayout) mCmdBtnLayout
						.getChildAt(indexLeft);
				if (fr != null) {
					TextView bt = (TextView) fr.findViewById(R.id.cmd_btn_text);
					if (bt != null) {
						bt.setText(left);
					}
				}
			}

			if (right != null) {
				FrameLayout fr = (FrameLayout) mCmdBtnLayout
						.getChildAt(indexRight);
				if (fr != null) {
					TextView bt = (TextView) fr.findViewById(R.id.cmd_btn_text);
					if (bt != null) {
						bt.setText(right);
					}
				}
			}

		}
	}

	/**
	 * With a single button both indices are 0, so right is applied last and decides that button's
	 * state. Like setButtonText, this is lost on the next show.
	 */
	protected void setButtonEnableState(boolean left, boolean right) {
		if (mCmdBtnLayout != null) {
			int indexLeft = 0;
			int indexRight = getRightIndex();

			FrameLayout fr = (FrameLayout) mCmdBtnLayout.getChildAt(indexLeft);
			if (fr != null) {
				View bt = fr.findViewById(R.id.cmd_btn_layout);
				if (bt != null) {
					bt.setEnabled(left);
				}
			}

			fr = (FrameLayout) mCmdBtnLayout.getChildAt(indexRight);
			if (fr != null) {
				View bt = fr.findViewById(R.id.cmd_btn_layout);
				if (bt != null) {
					bt.setEnabled(right);
				}
			}
		}
	}

	/**
	 * Maps the child count to the right-hand button: 2 gives 1, 3 gives 2, and any other count
	 * gives 0, the same child as the left one.
	 */
	private int getRightIndex() {
		int childCount = mCmdBtnLayout.getChildCount();
		int indexRight = 0;
		if (childCount == 2) {
			indexRight = 1;
		} else if (childCount == 3) {
			indexRight = 2;
		}
		return indexRight;
	}

}
