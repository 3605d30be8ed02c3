/*
 * Shows the watch's disconnected screen and switches it between three looks: a plain disconnected
 * look, a cloud-link look, and a connecting animation. The choice depends on the IConnection
 * module's polling flag, the cloud-link and notification preferences, a "revoke" key in local
 * properties, and the sticky AvailabilityChanged event. The fragment is registered on the default
 * EventBus from onCreateView until onDestroy. In that span, main-thread handlers for polling
 * start, availability changes, connection failures, the user turning cloud link off, and peer
 * reset redraw the status text, images and command bar. The first layout pass of the animation
 * view picks the starting look, and the command-bar Connect and Cancel buttons post QPairOnByUser
 * and QPairOffByUser.
 */
package com.lge.wman.ui.main;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.p2p.connection.IConnection;
import com.lge.p2p.events.BluetoothEvent;
import com.lge.p2p.events.ConnectionEvent;
import com.lge.p2p.events.PeerServiceEvent;
import com.lge.p2p.module.Modules;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.utils.Logging;
import com.lge.wman.builtInNotificationProperty.NotificationPreference;
import com.lge.wman.main.R;
import com.lge.wman.ui.common.CommonFragment;
import com.lge.wman.ui.main.guide.GuideTitlesListActivity;
import com.lge.wman.ui.oneNumber.OneNumber;
import com.lge.wman.ui.utils.DialogActivity;
import com.lge.wman.ui.utils.UIEvent;

import de.greenrobot.event.EventBus;

/**
 * A fragment that displays the disconnect state view.
 */
public class MainDisconnectedFragment extends CommonFragment {
    private FrameLayout mDisconnectBackgroundView;
    private TextView mConnectionStatusDesc;
    private ImageView mDisconnectImageView;
    private ImageView mConnectingAniView;
    private TextView mGuideLinkView;
    /**
     * Read once from the "manualDisconnect" argument. When true, PollingStart events are ignored,
     * and both Cancel and a connection failure post QPairOffByUser.
     */
    private boolean mIsManualDisconnected;

    /**
     * Stays null until the first layout pass of the animation view. Until then, changeConnectingUI
     * updates only text and the command bar, not the images.
     */
    private AnimationDrawable mAniDrawable;

    /**
     * Kept so that a reset requested from the peer can close the open menu.
     */
    private Menu mOptionMenu;

    /**
     * The peer name, or the short "unknown" string when none is stored. It fills the placeholder
     * of every status description through String.format.
     */
    private String mPeerModelName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = getActionBar();
        // Without an action bar the custom title is skipped and the rest of setup goes on.
        if(actionBar != null){
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(inflater.inflate(R.layout.app_title_custom_layout, null),
                    new ActionBar.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.START|Gravity.CENTER_VERTICAL));

            actionBar.show();
        }
        // The handlers below touch views that are found in onActivityCreated. The matching
        // unregister is in onDestroy, not onDestroyView.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        // Missing arguments are treated as an ordinary, not manual, disconnect.
        if(bundle != null){
            mIsManualDisconnected = bundle.getBoolean("manualDisconnect");
        } else{
            mIsManualDisconnected = false;
        }
        setChildView(R.layout.main_disconnect_root_layout, false);
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Incoming intents do not change this screen.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mDisconnectBackgroundView = (FrameLayout) findViewById(R.id.main_disconnect_bg);
        mDisconnectImageView = (ImageView) findViewById(R.id.main_disconncect_image);
        mConnectingAniView = (ImageView) findViewById(R.id.main_disconnect_ani);
        mGuideLinkView = (TextView) findViewById(R.id.main_disconnect_guide_msg);

        // Must come after mConnectingAniView is found, because it attaches a layout listener to
        // that view.
        initConnectingAniDrawable();

        mConnectionStatusDesc = (TextView) findViewById(R.id.main_disconnect_msg);

        mPeerModelName = Properties.getPeerName(getActivity(), getActivity().getString(R.string.wman_unknown_SHORT));

        OneNumber oneNumber = new OneNumber(mContext);
        // The one-number button stays hidden unless the device is a one-number target. OneNumber
        // then owns its click handling.
        if(oneNumber.isOneNumberTarget()){
            Button oneNumSetBtn = (Button) findViewById(R.id.main_one_number_set);
            oneNumSetBtn.setVisibility(View.VISIBLE);
            oneNumber.setOnClickListener(oneNumSetBtn);
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Defers the starting look until the animation view has been laid out, then builds the
     * AnimationDrawable and picks between the connecting and disconnect looks.
     */
    private void initConnectingAniDrawable(){
        ViewTreeObserver treeOb = mConnectingAniView.getViewTreeObserver();
        treeOb.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {

                // Returning here skips the listener removal at the end, so the check runs again on
                // the next layout pass until the fragment is attached.
                if(!isAdded()){
                    Logging.d("MainDisconnected Not added");
                    return;
                } else {
                    mConnectingAniView.setBackgroundResource(R.drawable.setup_anim);
                    // The background was just set to setup_anim, so getBackground returns it as an
                    // AnimationDrawable.
                    mAniDrawable = (AnimationDrawable) mConnectingAniView.getBackground();
                }

                boolean isEnabledCloudLink = false;
                // Cloud link counts as on only when both cloud link and notifications are enabled.
                // The same test is repeated in every handler below.
                if(NotificationPreference.getInstance().isEnableCloudLink(mContext)
                        && NotificationPreference.getInstance().isEnableNotification(mContext)) {
                    isEnabledCloudLink = true;
                }

                boolean isPolling = Modules.getModuleInterface(getContext(), IConnection.class).isPolling();
                boolean isPermissionRevoke =
                                        Properties.fromLocal(mContext).contains("revoke");

                Logging.d("Polling : " + isPolling + " cloud : " + isEnabledCloudLink + " revoke : " + isPermissionRevoke);

                // Examples: polling with cloud link off shows connecting with Cancel; polling with
                // cloud link on and no revoke shows the disconnect look. A revoke key while the
                // sticky event reports available shows connecting even when not polling.
                if((isPolling && !isEnabledCloudLink) || (isPermissionRevoke && isConnectionAvailable())) {
                    if(isPermissionRevoke) {
                        // The revoke key is removed, so it forces the connecting look only once.
                        Properties.removeRevokePermission(mContext);
                    }
                    changeConnectingUI(true);
                } else {
                    selectDisconnectUI();
                }

                mConnectionStatusDesc.setVisibility(View.VISIBLE);
                // Removing the listener makes the starting look be chosen once per view, not on
                // every later layout.
                mConnectingAniView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The cloud-link look needs both cloud link on and QPair on. For example, cloud link on with
     * QPair off still gets the plain disconnected look with the guide link.
     */
    private void selectDisconnectUI(){
        boolean isEnabledCloudLink = false;
        if(NotificationPreference.getInstance().isEnableCloudLink(mContext)
                && NotificationPreference.getInstance().isEnableNotification(mContext)) {
            isEnabledCloudLink = true;
        }

        boolean isBTDiscoverable = Properties.isQPairOn(mContext);

        mConnectingAniView.setVisibility(View.GONE);
        mDisconnectImageView.setVisibility(View.VISIBLE);

        String connectBtn = getString(R.string.connect);
        String desc;
        if(isEnabledCloudLink && isBTDiscoverable) {
            // The button reads "connect via BT" only when no sticky AvailabilityChanged event
            // reports the connection as available.
            if(!isConnectionAvailable()) connectBtn = getString(R.string.connect_via_bt);
            desc = getResources().getString(R.string.cloudlinked_description);
            mDisconnectBackgroundView.setBackground(getResources().getDrawable(R.drawable.connection_state_cloudlink));
            mDisconnectImageView.setImageResource(R.drawable.connection_state_cloudlink_img);
            mGuideLinkView.setVisibility(View.GONE);
        } else {
            desc = getResources().getString(R.string.disconnected_description);
            mDisconnectBackgroundView.setBackground(getResources().getDrawable(R.drawable.watchmanager_disconnected));
            mDisconnectImageView.setImageResource(R.drawable.watchmanager_disconnected_img);

            mGuideLinkView.setVisibility(View.VISIBLE);
            modifyLinkText(mGuideLinkView);
        }

        String strDeviceDesc = String.format(desc, mPeerModelName);
        mConnectionStatusDesc.setText(strDeviceDesc);

        // The command bar is rebuilt from empty, so only one Connect-type item ever shows in this
        // look.
        clearCmdItem();
        addCmdItem(connectBtn, mConnectOnClickListener);
        invalidateCmdBar();
        showCmdBarLayout();
    }

    @Override
    public void onDestroyView() {
        if(mAniDrawable != null){
            // Stopping the animation and rewinding it to frame 0 leaves it at its first frame, not
            // mid-animation, when the view goes away.
            mAniDrawable.stop();
            mAniDrawable.selectDrawable(0);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wman_main_disconnet_menu, menu);

        // Saved for the QPairOffByUser handler, which closes the menu on a reset from the peer.
        mOptionMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem turnOffCL = menu.findItem(R.id.wman_turn_off_cl);

        boolean isEnabledCloudLink = false;
        if(NotificationPreference.getInstance().isEnableCloudLink(mContext)
                && NotificationPreference.getInstance().isEnableNotification(mContext)) {
            isEnabledCloudLink = true;
        }

        // The "turn off cloud link" item is shown only while cloud link and notifications are both
        // enabled, so it tracks the preference each time the menu is prepared.
        if(!isEnabledCloudLink) {
            turnOffCL.setVisible(false);
        } else {
            turnOffCL.setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        final Context context = getActivity();
        final EventBus eventbus = EventBus.getDefault();

        // Each dialog is sent to DialogActivity.showDialog with the default EventBus and a cause
        // string naming the action. The version dialog passes -1 in place of a cancel label.
        if(id == R.id.wman_turn_off_cl) {
            DialogActivity.showDialog(EventBus.getDefault(), mContext,
                                        getString(R.string.disconnect_off_cloudlink),
                                        R.string.disconnect_off_cloudlink_dialog_desc,
                                        -1,
                                        "dialog_cause_off_cloudlink",
                                        R.string.ok_SHORT,
                                        R.string.cancel,
                                        3);
        } else if(id == R.id.wman_reset) {
            DialogActivity.showDialog(eventbus,
                    context,
                    getString(R.string.reset_new_watch),
                    R.string.reset_description,
                    -1,
                    "dialog_cause_reset",
                    R.string.ok_SHORT,
                    R.string.cancel,
                    3);
        } else if(id == R.id.wman_guide){
            Intent intent = new Intent(getApplicationContext(), GuideTitlesListActivity.class);
            startActivity(intent);
        } else if(id == R.id.wman_version) {
            DialogActivity.showDialog(eventbus,
                    context,
                    getString(R.string.wman_app_name),
                    R.string.version_description,
                    -1,
                    "dialog_cause_version",
                    R.string.ok_SHORT,
                    -1,
                    1);

        }

        // Every item, handled or not, is also passed to the base class, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * isPolling picks the single command-bar item: Cancel with its listener when true, or Connect
     * with no listener when false. The animation starts only if mAniDrawable has already been
     * built.
     */
    public void changeConnectingUI(boolean isPolling){
        if(mAniDrawable!=null){
            mDisconnectBackgroundView.setBackground(getResources().
                    getDrawable(R.drawable.watchmanager_connecting_ani_bg));
            mDisconnectImageView.setVisibility(View.GONE);
            mConnectingAniView.setVisibility(View.VISIBLE);
            mAniDrawable.start();
        }
        String strDeviceDesc =
                String.format(getResources().getString(R.string.connecting_description),
                        mPeerModelName);
        mConnectionStatusDesc.setText(strDeviceDesc);

        mGuideLinkView.setVisibility(View.GONE);

        clearCmdItem();

        // when polling start, cancel option should show
        if(isPolling) {
            addCmdItem(getString(R.string.cancel), mCancelOnClickListener);
        }
        else {
            addCmdItem(getString(R.string.connect), null);
        }

        invalidateCmdBar();
        showCmdBarLayout();
    }

    /**
     * When not polling, asks the peer service to turn QPair on and calls
     * changeConnectingUI(false), giving the animation plus a Connect item. When already polling,
     * calls changeConnectingUI(true), giving a Cancel item.
     */
    private View.OnClickListener mConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isPolling = Modules.getModuleInterface(getContext(), IConnection.class).isPolling();
            if(!isPolling) EventBus.getDefault().post(new PeerServiceEvent.QPairOnByUser());
            else isPolling = true;

            changeConnectingUI(isPolling);
        }
    };

    private View.OnClickListener mCancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // QPair is turned off only for a manual disconnect or an active poll. Otherwise Cancel
            // just redraws the screen.
            if(mIsManualDisconnected
                    || Modules.getModuleInterface(getContext(), IConnection.class).isPolling()){
                    EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser());
                }

            // Stops only a running animation, then selectDisconnectUI chooses the cloud-link or
            // plain look again.
            if(mAniDrawable != null && mAniDrawable.isRunning()) {
                mAniDrawable.stop();
                mDisconnectImageView.setVisibility(View.VISIBLE);
                mConnectingAniView.setVisibility(View.GONE);
            }

            selectDisconnectUI();
        }
    };

    /**
     * Ignored after a manual disconnect. Otherwise shows connecting with Cancel when cloud link is
     * off, and the disconnect look when it is on.
     */
    public void onEventMainThread(BluetoothEvent.PollingStart event) {
        Logging.i("BluetoothEvent.PollingStart");
        if(!mIsManualDisconnected) {
            boolean isEnabledCloudLink = false;
            if(NotificationPreference.getInstance().isEnableCloudLink(mContext)
                    && NotificationPreference.getInstance().isEnableNotification(mContext)) {
                isEnabledCloudLink = true;
            }

            if(!isEnabledCloudLink) changeConnectingUI(true);
            else selectDisconnectUI();
        }
    }

    /**
     * Acts only when the connection becomes available while cloud link is off. It then shows the
     * connecting look with a Connect item rather than Cancel. The log line prints in every case.
     */
    public void onEventMainThread(ConnectionEvent.AvailabilityChanged event) {
        boolean isEnabledCloudLink = false;
        if(NotificationPreference.getInstance().isEnableCloudLink(mContext)
                && NotificationPreference.getInstance().isEnableNotification(mContext)) {
            isEnabledCloudLink = true;
        }

        Logging.i("Bluetooth On");
        if(event.available && !isEnabledCloudLink) changeConnectingUI(false);
    }

    /**
     * Does nothing while polling goes on without a manual disconnect, so the connecting look
     * stays. Otherwise it resets to the disconnected background and image with a Connect button,
     * then adjusts text and images by case.
     */
    public void onEventMainThread(ConnectionEvent.ConnectionFailed event){
        boolean isPolling = Modules.getModuleInterface(getContext(), IConnection.class).isPolling();

        Logging.d("is manual disconnected ? : " + mIsManualDisconnected + "is Polling? : " + isPolling);
        if(mIsManualDisconnected || !isPolling){
            mDisconnectBackgroundView.setBackground(
                    getResources().getDrawable(R.drawable.watchmanager_disconnected));
            mConnectingAniView.setVisibility(View.GONE);
            mDisconnectImageView.setVisibility(View.VISIBLE);

            clearCmdItem();
            addCmdItem(getString(R.string.connect),mConnectOnClickListener);

            if(mIsManualDisconnected) {
                // A manual disconnect also turns QPair off and shows plain disconnected text,
                // whatever the cloud-link setting.
                EventBus.getDefault().post(new PeerServiceEvent.QPairOffByUser());
                mConnectionStatusDesc.setText(
                        String.format(getResources().getString(R.string.disconnected_description), mPeerModelName)
                );
                mDisconnectImageView.setImageResource(R.drawable.watchmanager_disconnected_img);
            } else if(!isPolling){
                boolean isEnabledCloudLink = false;
                if(NotificationPreference.getInstance().isEnableCloudLink(mContext)
                        && NotificationPreference.getInstance().isEnableNotification(mContext)) {
                    isEnabledCloudLink = true;
                }

                // Unlike selectDisconnectUI, the QPair state is not checked here. Cloud link alone
                // replaces the disconnected background set above.
                if(isEnabledCloudLink) {
                    mConnectionStatusDesc.setText(
                            String.format(getResources().getString(R.string.cloudlinked_description), mPeerModelName)
                    );
                    mDisconnectBackgroundView.setBackground(
                            getResources().getDrawable(R.drawable.connection_state_cloudlink));
                    mDisconnectImageView.setImageResource(R.drawable.connection_state_cloudlink_img);

                    if(!isConnectionAvailable()) {
                        // The Connect item added above is swapped for "connect via BT" when no
                        // available connection is recorded.
                        clearCmdItem();
                        addCmdItem(getString(R.string.connect_via_bt),mConnectOnClickListener);
                    }
                } else {
                    mConnectionStatusDesc.setText(
                            String.format(getResources().getString(R.string.disconnected_description), mPeerModelName)
                    );
                    mDisconnectImageView.setImageResource(R.drawable.watchmanager_disconnected_img);
                }
            }

            invalidateCmdBar();
            showCmdBarLayout();
        }
    }

    public void onEventMainThread(PeerServiceEvent.QPairOffByUser event){
        // Only a reset that comes from the peer closes the menu, and only if it has been created.
        if(event.doReset && event.fromPeer && mOptionMenu != null){
            mOptionMenu.close();
        }
    }

    public void onEventMainThread(UIEvent.UserOffCloudLink event) {
        boolean isEnabledCloudLink = false;
        if(NotificationPreference.getInstance().isEnableCloudLink(mContext)
                && NotificationPreference.getInstance().isEnableNotification(mContext)) {
            isEnabledCloudLink = true;
        }

        // Redraws only when cloud link is now off: connecting with Cancel while polling, and the
        // disconnect look otherwise.
        if(!isEnabledCloudLink) {
            boolean isPolling = Modules.getModuleInterface(getContext(), IConnection.class).isPolling();
            if(isPolling) changeConnectingUI(true);
            else selectDisconnectUI();
        }
    }

    private boolean isConnectionAvailable() {
        // Reads the last sticky AvailabilityChanged event. If none has been posted, the result is
        // false.
        ConnectionEvent.AvailabilityChanged cnctEvent = EventBus.getDefault()
                                                .getStickyEvent(ConnectionEvent.AvailabilityChanged.class);
        if(cnctEvent != null && cnctEvent.available) return true;
        else return false;
    }
}
