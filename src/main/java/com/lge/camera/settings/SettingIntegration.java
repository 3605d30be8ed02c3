/*
 * Shows and hides a pop-up list of the child items of the "picture-size" setting, rotates it with
 * the device, and applies the user's pick. displaySettingView inflates the pop-up into the
 * activity's setting_layout container the first time, builds the list through
 * makeSettingItemOrder, wires the adapter and click listener, sizes and rotates the layout with
 * setLayoutDegree, and then calls showSettingView, which reveals the list on a posted runnable.
 * removeSettingView plays the exit animation and later calls removeSettingViewAll, which removes
 * the pop-up and releases its views. The mSettingViewRemoving flag runs from the start of removal
 * until teardown ends; while it is set, show requests are re-posted and orientation changes are
 * ignored.
 */
package com.lge.camera.settings;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lge.app.remoteshutter.R;
import com.lge.camera.components.RotateImageButton;
import com.lge.camera.components.RotateLayout;
import com.lge.camera.util.AnimationUtil;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.HandlerRunnable;
import com.lge.camera.util.Utils;

import java.util.ArrayList;

public class SettingIntegration extends SettingManager implements SettingExpandables {
	protected View mSettingView = null;
	protected SettingIntegrateListdapter mSettingAdapter = null;
	protected ArrayList<SettingMenuItem> mSettingMenuList = new ArrayList<SettingMenuItem>();
	protected ListView mSettingMenuListView = null;
	protected View mArrowView = null;
	protected LinearLayout mSettingMenuLayout = null;
	protected RelativeLayout mSettingMenuListLayout = null;
	protected RelativeLayout mSettingLayout = null;
	protected RotateLayout mSettingMenuRotate = null;
	/**
	 * Holds the orientation the pop-up was laid out for; -1 means no pop-up. onOrientationChanged
	 * compares against it so it only re-rotates when the degree really changes.
	 */
	protected int mDegree = -1;
	/**
	 * Set only in removeSettingView and cleared only in removeSettingViewAll, so it brackets the
	 * whole exit animation plus teardown.
	 */
	protected boolean mSettingViewRemoving = false;

	/**
	 * Filled with "picture-size" by makeSettingItemOrder when that item exists and otherwise left
	 * empty; the click listener drops every click while the adapter's parent key is empty.
	 */
	protected String mCurKey = "";

	public SettingIntegration(SettingInterface setting) {
		super(setting);
	}

	@Override
	public void initSettingExpandables() {

		initSettingOrder();
	}

	public void removeUselessSetting() {

	}

	// HandlerRunnable for Create Setting View
	public HandlerRunnable mDisplaySettingMenu = new HandlerRunnable() {
		@Override
		public void handleRun() {
			displaySettingView(false);
		}

		@Override
		public void removeRunnable() {
			mGet.removePostRunnable(this);
		}
	};

	// HandlerRunnable for Remove Setting View
	public HandlerRunnable mRemoveSettingMenu = new HandlerRunnable() {
		@Override
		public void handleRun() {
			removeSettingView();
		}

		@Override
		public void removeRunnable() {
			mGet.removePostRunnable(this);
		}
	};

	@Override
	public void displaySettingView(boolean direct){
		CamLog.d("CameraApp", "settingView : displaySettingView-start");
		// A show request during removal is not dropped. Any pending retry is cancelled first so
		// only one is queued, and the call comes back after 300 ms, when teardown has usually
		// cleared the flag.
		if( mSettingViewRemoving ){
			mGet.removePostRunnable(mDisplaySettingMenu);
			mGet.postOnUiThread(mDisplaySettingMenu, 300L);//Not consider animation end
			CamLog.d("CameraApp", "settingView : displaySettingView - return, send command");
			return;
		}

		// The pop-up is inflated only once per open cycle. If the setting_layout container is
		// missing, the view is still used but never attached.
		if (mSettingView == null) {
			CamLog.d("CameraApp", "inflate Setting Layout...!!");
			mSettingView = mGet.getActivity().getLayoutInflater()
					.inflate(R.layout.setting_integrate_view, null);
			ViewGroup vg = (ViewGroup) mGet.getActivity().findViewById(R.id.setting_layout);
			if (vg != null) {
				vg.addView(mSettingView);
			}
		}
		mDegree = mGet.getOrientationDegree();
		mSettingView.setVisibility(View.VISIBLE);
		// Must run before the adapter is built, because it fills mSettingMenuList and mCurKey,
		// which the adapter and the arrow check below read.
		makeSettingItemOrder();

		mSettingAdapter = new SettingIntegrateListdapter(mGet.getAppContext(),
				R.layout.setting_integrate_item_view, getCameraSettingMenu(), mSettingMenuList,false);
		mSettingAdapter.setCurParentKey(mCurKey);
		mSettingMenuListView = (ListView) mSettingView
				.findViewById(R.id.setting_integrate_list_view);
		mSettingMenuListView.setAdapter(mSettingAdapter);
		mSettingMenuListView.setOnItemClickListener(mSettingItemClickListener);
		mSettingMenuListView.setDivider(null);

		mSettingMenuLayout = (LinearLayout) mSettingView
				.findViewById(R.id.setting_integrate_list);
		// Kept invisible here; the posted runnable in showSettingView makes it visible, so the
		// list never appears before rotation and sizing are done.
		mSettingMenuLayout.setVisibility(View.INVISIBLE);
		mSettingMenuListLayout = (RelativeLayout) mSettingView
				.findViewById(R.id.setting_integrate_list_layout);
		mSettingMenuRotate = (RotateLayout) mSettingView
				.findViewById(R.id.setting_integrate_inner_rotate);
		mArrowView = mSettingView.findViewById(R.id.setting_integrate_list_arrow);

		// The arrow shows only when there are more than five rows. For example, six picture sizes
		// show it and five hide it.
		int visibility = mSettingMenuList.size() > 5 ? View.VISIBLE : View.GONE;
		mArrowView.setVisibility(visibility);

		// set position of the inner setting view
		mSettingLayout = (RelativeLayout) mGet.getActivity().findViewById(
				R.id.setting_integrate_inner_view);
		RelativeLayout.LayoutParams childSettingParam = (RelativeLayout.LayoutParams) mSettingLayout
				.getLayoutParams();
		childSettingParam.setMarginStart(getSettingMargin());
		mSettingLayout.setLayoutParams(childSettingParam);

		// Needs mSettingAdapter, mSettingMenuListView and mSettingMenuRotate assigned above,
		// because setLayoutDegree uses all three.
		setLayoutDegree(this.mSettingView, this.mDegree);
		showSettingView(direct);
	}

	@Override
	public void removeSettingView() {
		CamLog.d("CameraApp", "settingView : removeSettingView - animation start");

		// Looks the pop-up up by id in the activity, not through mSettingView. If it is not found,
		// or removal is already running, nothing happens and the flag stays as it was.
		final View view = mGet.getActivity().findViewById(R.id.setting_integrate_view);
		if (view != null && mSettingViewRemoving == false) {
			mSettingViewRemoving = true;
			view.clearAnimation();

			mGet.setQuickButtonSelected(R.id.quick_button_image_size, false);
			// While paused, the animation is skipped and teardown runs at once, with the same end
			// callback the animation path uses.
			if (mGet.isPaused()) {
				removeSettingViewAll();
				mGet.onRemoveSettingEnd();
			} else {
				AnimationUtil.startTransAnimationForSetting(mSettingMenuRotate, false, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation a) {
					}
					@Override
					public void onAnimationRepeat(Animation a) {
					}
					@Override
					public void onAnimationEnd(Animation a) {
						// The end callback runs first, and the teardown is posted after it. So the
						// views still exist when onRemoveSettingEnd runs.
						mGet.onRemoveSettingEnd();
						mGet.postOnUiThread(new HandlerRunnable() {
							@Override
							public void handleRun() {
								removeSettingViewAll();
							}
							@Override
							public void removeRunnable() {
								mGet.removePostRunnable(this);
							}
						}, 0L);
					}
				});

				final Runnable runnerForClearAnimation = new Runnable() {
					@Override
					public void run() {
						view.clearAnimation();
					}
				};
				// Clears any animation still left on the pop-up root 300 ms after the exit
				// animation starts.
				view.postDelayed(runnerForClearAnimation, 300);
			}
		} else {
			CamLog.d("CameraApp", "settingView : removeSettingView - return");
		}
	}

	@Override
	public void removeSettingViewAll() {
		CamLog.d("CameraApp", "settingView : removeSettingViewAll -start");
		// Even with no view to remove, the flag must be cleared, or every later displaySettingView
		// call would keep re-posting itself.
		if (mSettingView == null) {
			CamLog.d("CameraApp", "settingView : removeSettingView -return, mSettingView is null");
			mSettingViewRemoving = false;
			return;
		}
		mGet.setQuickButtonSelected(R.id.quick_button_image_size, false);
		mSettingView.setVisibility(View.INVISIBLE);
		releaseResources();
		ViewGroup vg = (ViewGroup) mGet.getActivity().findViewById(R.id.setting_layout);
		if (vg != null) {
			vg.removeView(mSettingView);
		}
		mSettingView = null;
		mDegree = -1;
		System.gc();
		// Cleared last, so a queued show retry that runs now finds the old pop-up fully gone and
		// inflates a new one.
		mSettingViewRemoving = false;
	}

	@Override
	public void removeChildSettingView(boolean isShowAnim) {
		// do nothing !!
	}

	@Override
	public void showSettingView(final boolean direct){
		CamLog.d("CameraApp", "settingView : showSettingView - animation start");
		mGet.postOnUiThread(new HandlerRunnable() {
			@Override
			public void removeRunnable() {
				mGet.removePostRunnable(this);
			}
			@Override
			public void handleRun() {
				// Checked when the runnable runs, not when it was posted, because removal may have
				// started in between.
				if (mSettingView == null || mSettingViewRemoving == true) {
					CamLog.d("CameraApp", "settingView : showSettingView - return");
					return;
				}
				mGet.setQuickButtonSelected(R.id.quick_button_image_size, true);
				mSettingMenuLayout.setVisibility(View.VISIBLE);
				// When direct is true, the list appears without the slide-in animation.
				if(!direct ){
					AnimationUtil.startTransAnimationForSetting(mSettingMenuRotate, true, null);
				}
				mGet.onShowSettingEnd();
			}}, 0L);
	}

	@Override
	public void childMenuClicked(final String key, final String value) {
		CamLog.d("CameraApp", "doCommandSubMenuClicked key = " + key);
		if( checkModuleValidate() == false){
			return;
		}
		// The value is stored at once, and the per-submenu handling is posted, so that handler
		// sees the new value.
		setSetting(key, value, true); // 1. key-value set
		mGet.postOnUiThread(new HandlerRunnable() {
			@Override
			public void handleRun() {
				mGet.childSettingMenuClicked(key, value); // 2. processing according to each
															// submenu
			}

			@Override
			public void removeRunnable() {
				mGet.removePostRunnable(this);
			}
		}, 0L);
	}

	@Override
	public void setLayoutDegree(View settingMenuLayout, int degree) {
		CamLog.d("CameraApp", "setLayoutDegree = " + degree);
		if (settingMenuLayout == null) {
			return;
		}
		RotateLayout rl = (RotateLayout) settingMenuLayout
				.findViewById(R.id.setting_integrate_rotate);

		// set position of the inner setting view
		mSettingLayout = (RelativeLayout) settingMenuLayout
				.findViewById(R.id.setting_integrate_inner_view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSettingLayout
				.getLayoutParams();

		// Old alignment rules are cleared first so the landscape and portrait rules never pile up
		// on the same params.
		Utils.resetLayoutParameter(params);

		// Landscape keeps the outer layout at 0 and turns the inner list 90; portrait turns the
		// outer layout 270. Item degrees add 270 or 90 modulo 360. For example, degree 90 in
		// landscape gives 0, and degree 0 in portrait gives 90.
		if (Utils.isConfigureLandscape(mGet.getAppContext().getResources())) {
			params.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
			rl.rotateLayout(0);
			mSettingMenuRotate.rotateLayout(90);
			mSettingAdapter.setListItemDegree((degree + 270) % 360);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			rl.rotateLayout(270);
			mSettingMenuRotate.rotateLayout(0);
			mSettingAdapter.setListItemDegree((degree + 90) % 360);
		}
		// The list is as tall as the second element of Utils.getLCDsize; the argument is not used.
		int listHeight = getListHeight(false);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSettingMenuListView
				.getLayoutParams();
		lp.height = listHeight;
		mSettingMenuListView.setLayoutParams(lp);
		mSettingLayout.setLayoutParams(params);
	}

	/**
	 * The adapter gets the new degree for rows bound later. Rows already on screen are turned
	 * directly, and each one must contain both RotateImageButtons, or the cast result is null and
	 * setDegree throws.
	 */
	public void rotateListview(int degree) {
		if (mSettingMenuListView == null || mSettingAdapter == null) {
			return;
		}
		int childListViewRotateDegree = 0;
		if (Utils.isConfigureLandscape(mGet.getAppContext().getResources())) {
			childListViewRotateDegree = (degree + 270) % 360;
		} else {
			childListViewRotateDegree = (degree + 90) % 360;
		}
		mSettingAdapter.setListItemDegree(childListViewRotateDegree);
		for (int i = 0; i < mSettingMenuListView.getChildCount(); i++) {
			View view = mSettingMenuListView.getChildAt(i);
			RotateImageButton rib = (RotateImageButton) view
					.findViewById(R.id.setting_integrate_item_image);
			rib.setDegree(childListViewRotateDegree, true);
			RotateImageButton ribt = (RotateImageButton) view
					.findViewById(R.id.setting_integrate_item_size_text);
			ribt.setDegree(childListViewRotateDegree, true);
		}
	}

	@Override
	public void onOrientationChanged(int degree) {
		// only when the list is open, not being removed, and the degree changed
		if (!isNullSettingView() && !mSettingViewRemoving && mDegree != degree) {
			CamLog.d("CameraApp", "onOrientationChanged : mDegree = " + mDegree
					+ ", degree = " + degree);
			mDegree = degree;
			rotateListview(degree);
		}
	}

	@Override
	public boolean isNullSettingView() {
		return mSettingView == null;
	}

	@Override
	public boolean isVisible() {
		// isShown is also false when any ancestor is hidden, so this can be false even while
		// mSettingView itself is VISIBLE.
		return isNullSettingView() ? false : mSettingView.isShown();
	}

	@Override
	public void updateSetting() {
		if (mSettingAdapter != null) {
			mSettingAdapter.update();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// Reuses the orientation path, so nothing changes if the degree has not changed since the
		// last layout.
		if (mSettingView != null) { //change setting pop-up to correct position
			int degree = mGet.getOrientationDegree();
			CamLog.d("CameraApp", "degree = " + degree);
			onOrientationChanged(degree);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// D-pad and volume keys always pass through. Any other key closes a visible pop-up and is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		}

		if (isVisible()) {
			removeSettingView();
			return true;
		}

		return false;
	}

	@Override
	public void onPause() {
		CamLog.d("CameraApp", "onPause-start");
		if (isVisible()) {
			// Removal goes through mGet instead of calling removeSettingView here.
			mGet.removeSettingMenu(false);
		}
		CamLog.d("CameraApp", "onPause-end");
	}

	@Override
	public void onDestroy() {
		CamLog.d("CameraApp", "onDestroy-start");
		// Closes the four setting objects from SettingManager, then empties the list and drops the
		// list views.
		if (mRearSettingMenu != null) {
			mRearSettingMenu.close();
		}
		if (mFrontSettingMenu != null) {
			mFrontSettingMenu.close();
		}
		if (mRearSetting != null) {
			mRearSetting.close();
		}
		if (mFrontSetting != null) {
			mFrontSetting.close();
		}
		if (mSettingMenuList != null) {
			mSettingMenuList.clear();
		}
		releaseResources();
		CamLog.d("CameraApp", "onDestroy-end");
	}

	/**
	 * Drops the adapter and list view references so a new open builds them again. The list
	 * background's callback is detached before the background is removed.
	 */
	private void releaseResources() {
		if (mSettingAdapter != null) {
			mSettingAdapter.close();
			mSettingAdapter = null;
		}
		if (mSettingMenuListView != null) {
			mSettingMenuListView.setAdapter(null);
			mSettingMenuListView.setOnItemClickListener(null);
			mSettingMenuListView.removeAllViewsInLayout();
			if (mSettingMenuListView.getBackground() != null) {
				mSettingMenuListView.getBackground().setCallback(null);
				mSettingMenuListView.setBackground(null);
			}
			mSettingMenuListView = null;
		}

		if (mSettingMenuLayout != null) {
			mSettingMenuLayout = null;
		}

		if (mSettingMenuListLayout != null) {
			mSettingMenuListLayout = null;
		}
	}

	/**
	 * Rear order has two keys and front order has three; any earlier contents are cleared so
	 * repeated calls do not add duplicates.
	 */
	@Override
	public void initSettingOrder() {
		//make specific order for custom setting menu.
		if (mOrderBackCamera != null) {
			if (mOrderBackCamera.size() > 0) {
				mOrderBackCamera.clear();
			}
			mOrderBackCamera.add("picture-size");
			mOrderBackCamera.add("key_camera_timer");
		}
		if (mOrderFrontCamera != null) {
			if (mOrderFrontCamera.size() > 0) {
				mOrderFrontCamera.clear();
			}
			mOrderFrontCamera.add("picture-size");
			mOrderFrontCamera.add("key_camera_timer");
			mOrderFrontCamera.add("key_save_direction");
		}
	}

	/** 
	 * Builds the setting list following the order of the on-screen menu.
	*/
	@Override
	protected void makeSettingItemOrder() {
		// Get current order
		ArrayList<String> orderGuide = new ArrayList<String>();
		// orderGuide becomes the field list itself, so the empty list made above is discarded.
		if (isRearCamera()) {
			orderGuide = mOrderBackCamera;
		} else {
			orderGuide = mOrderFrontCamera;
		}

		// initialize ordered set
		mOrderCurrentSetting.clear();
		if (mSettingMenuList.size() > 0) {
			mSettingMenuList.clear();
		}

		// make ordered list
		for (String key : orderGuide) {
			// key(string parameter) does not exist or no items
			if (getCameraSettingMenu().getMenuItem(key) == null) {
				continue;
			}
			// Only the "picture-size" key adds rows: each of its children becomes one row. The
			// other keys in the order add nothing here.
			if ("picture-size".equals(key)) {
				CameraSettingMenu settingMenu = getCameraSettingMenu();
				if (settingMenu != null) {
					SettingMenuItem pictureSizeItem = settingMenu.getMenuItem("picture-size");
					if (pictureSizeItem != null) {
						int count = pictureSizeItem.getChildCount();
						for (int i = 0; i < count; i++) {
							SettingMenuItem childItem = pictureSizeItem.getChild(i);
							mSettingMenuList.add(childItem);
						}
						mCurKey = key;
					}
				}
			}
		}
	}

	// listener for click event on menu listview
	private AdapterView.OnItemClickListener mSettingItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks are ignored during teardown, or when no parent key was found, which makes the
			// adapter's parent key empty.
			if (mSettingMenuList == null || mSettingAdapter == null
					|| "".equals(mSettingAdapter.getCurParentKey())) {
				return;
			}
			if( checkModuleValidate() == false){
				return;
			}

			final SettingMenuItem item = mSettingAdapter.getItem(position);
			if (item != null) {
				mGet.postOnUiThread(new HandlerRunnable() {
					@Override
					public void removeRunnable() {
						mGet.removePostRunnable(this);
					}

					@Override
					public void handleRun() {
						if (mSettingAdapter != null) {
							// The parent key is "picture-size", and the value is the picked
							// child's value. The setting is stored before the screen callback
							// runs.
							setSetting(mSettingAdapter.getCurParentKey(), item.getValue(), true);
							mGet.childSettingMenuClicked(mSettingAdapter.getCurParentKey(),
									item.getValue());
							// The margin is recomputed after the pick is applied. It becomes the
							// height of every child of both quick-button layouts and the start
							// margin of the inner setting view, so all of them stay in step.
							int leftMargin = getSettingMargin();

							// update the quick button view
							LinearLayout quickButtonLayout = (LinearLayout) mGet.getActivity()
									.findViewById(R.id.quick_button_layout);
							int itemCnt = quickButtonLayout.getChildCount();
							View view;
							for (int i = 0; i < itemCnt; i++) {
								view = quickButtonLayout.getChildAt(i);
								view.getLayoutParams().height = leftMargin;
								view.setLayoutParams(view.getLayoutParams());
							}

							LinearLayout qflInnerLayout = (LinearLayout) mGet.getActivity()
									.findViewById(R.id.quick_button_inner_layout);
							itemCnt = qflInnerLayout.getChildCount();
							for (int i = 0; i < itemCnt; i++) {
								view = qflInnerLayout.getChildAt(i);
								view.getLayoutParams().height = leftMargin;
								view.setLayoutParams(view.getLayoutParams());
							}

							// update the left margin of the setting view
							RelativeLayout.LayoutParams childSettingLayoutParam = (RelativeLayout.LayoutParams) mSettingLayout
									.getLayoutParams();
							childSettingLayoutParam.setMarginStart(leftMargin);
							mSettingLayout.setLayoutParams(childSettingLayoutParam);
						}
					}
				}, 0L);
			}
		}
	};

	private int getListHeight(boolean isParentList){
		int[] mLcdSize = Utils.getLCDsize(mGet.getAppContext());
		return mLcdSize[1];
	}

	/**
	 * Falls back to the quick-button size when the preview is not centered, or when its margin is
	 * too small. For example, with a 120 px button and a centered preview: a margin of 80 is at
	 * most 90, so 120 is used, while 100 is kept.
	 */
	public int getSettingMargin() {
		int leftMargin = Utils.getDefaultPreviewMargin(mGet.getActivity(), 0.0F);
		int quickButtonHeight = Utils.getPx(mGet.getActivity().getApplicationContext(), R.dimen.quick_button_item_width);

		if (Utils.isPreviewCenter(mGet.getActivity())) {
			if (leftMargin <= (quickButtonHeight * 3 / 4)) {
				leftMargin = quickButtonHeight;
			}
		} else {
			leftMargin = quickButtonHeight;
		}

		return leftMargin;
	}

	private boolean checkModuleValidate() {
		boolean enableClick = true;
		// Clicks go ahead only when mGet's module check passes; a failure is logged and the click
		// is dropped.
		if (!mGet.checkModuleValidate(111)) {
			enableClick = false;
			CamLog.d("CameraApp", "CheckModule invalidate return.");
		}
		return enableClick;
	}

}
