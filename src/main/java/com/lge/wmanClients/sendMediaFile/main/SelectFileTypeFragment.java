/*
 * Shows two media-type choices, songs and images, and starts MediaFolderActivity with a
 * "mediaType" extra of "music" or "image". It calls startActivityForResult on the host activity
 * rather than on the fragment, so the chosen file list goes to MainActivity.onActivityResult
 * instead of coming back here.
 */
package com.lge.wmanClients.sendMediaFile.main;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.wmanClients.sendMediaFile.R;
import com.lge.wmanClients.sendMediaFile.media.MediaFolderActivity;

public class SelectFileTypeFragment extends Fragment {
    
    private View.OnClickListener mClickListener = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = null;
                                                    // Any view other than the songs item falls through
                                                    // to the image branch; only the two items wired in
                                                    // onCreateView use this listener.
                                                    if (v.getId() == R.id.item_send_songs) {
                                                        intent = new Intent(getActivity(),
                                                                MediaFolderActivity.class);
                                                        intent.putExtra("mediaType", "music");
                                                        // Request code 0 is the one
                                                        // MainActivity.finishActivity(0) uses to close this
                                                        // picker when the link disconnects.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        getActivity().startActivityForResult(intent, 0);
                                                    }
                                                    else {
                                                        intent = new Intent(getActivity(),
                                                                MediaFolderActivity.class);
                                                        intent.putExtra("mediaType", "image");
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        getActivity().startActivityForResult(intent, 0);
                                                    }
                                                }
                                             };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ActionBar aBar = getActivity().getActionBar();
        if (aBar != null) {
            // DISPLAY_HOME_AS_UP makes the up arrow send android.R.id.home, which MainActivity
            // handles by marking the process for exit and finishing.
            aBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            aBar.setTitle(getString(R.string.smf_title));
            aBar.show();
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.smf_select_media_type_container,
                        container, false);
        // These dividers are made visible in code, whatever the layout sets.
        rootView.findViewById(R.id.upper_list_divider).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.song_list_divider).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.image_list_divider).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.item_send_songs).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.item_send_images).setOnClickListener(mClickListener);
        return rootView;
    }
}
