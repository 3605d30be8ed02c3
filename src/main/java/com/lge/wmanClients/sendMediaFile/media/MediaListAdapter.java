/*
 * Binds a list of media items to checkbox rows in a RecyclerView, each row showing a thumbnail or
 * type icon, the file name, a size text and a checkbox. onBindViewHolder reads from the item list,
 * which is held by reference, and gets a bitmap through getBitmap. getBitmap first checks a
 * path-keyed cache and otherwise loads a MediaStore micro thumbnail for images or decodes album
 * art for music. A row click writes the new checked state into the shared item, then updates the
 * activity's select-all box, selected count and send button before redrawing. Image loading is
 * skipped while the fragment's static scroll flag is set.
 */
package com.lge.wmanClients.sendMediaFile.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.wmanClients.sendMediaFile.R;
import com.lge.wmanClients.sendMediaFile.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ViewHolder> {

    private static final String TAG = "MediaListAdapter";
    /**
     * Rotation reset value for rows that fall back to the placeholder icon.
     */
    private static final int NO_ROTATION = 0;

    private static final int CACHE_SIZE = 300;
    /**
     * Bitmaps keyed by file path, sized CACHE_SIZE, so a row rebound after scrolling can reuse a
     * bitmap that was already loaded.
     */
    private Cache<String, Bitmap> mCache;
    /**
     * Drawable shown when no bitmap is available, fixed at construction: the gallery icon for
     * "image" and the music icon for any other type.
     */
    private final int mMediaTypeImage;

    private String mMediaType;
    /**
     * Scratch reference reused by row clicks to hold the item being updated.
     */
    private MediaListItem mMediaData;
    private ArrayList<MediaListItem> mMediaDataList;
    private Context mContext;

    /**
     * The list is stored as given, so checked-state changes made here show up in the caller's
     * list; the context is later cast to Activity to reach views in the activity layout.
     */
    public MediaListAdapter(String type, ArrayList<MediaListItem> photodata, Context context) {
        mMediaType = type;
        mMediaDataList = photodata;
        mCache = new Cache<String, Bitmap>(CACHE_SIZE);
        mContext = context;    
        if (isImage()) {
            mMediaTypeImage = R.drawable.ic_list_gallery;
        } else {
            mMediaTypeImage = R.drawable.ic_list_music;
        }
    }

    @Override
    public MediaListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        View view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.front_checkbox_square_thumbnail_list_item_view,
                                 viewGroup, false);

        // set separator line to visible.
        view.findViewById(R.id.square_thumbnail_list_divider).setVisibility(View.VISIBLE);
        MediaListAdapter.ViewHolder vh = new MediaListAdapter.ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(MediaListAdapter.ViewHolder viewHolder, int position) {
        // Each bind sets every field from the item, because recycled views still carry the text,
        // image, rotation and check state of the row they last showed.
        String filePath = mMediaDataList.get(position).getData();
        int fileSize = mMediaDataList.get(position).getSize();

        onBindImageView(viewHolder.getImageView(), position);

        String fileNameText = getFileName(filePath);
        viewHolder.getTextView().setText(fileNameText);

        if (mMediaDataList.get(position).getCheckedState()) {
            viewHolder.getCheckBoxView().setChecked(true);
        } else {
            viewHolder.getCheckBoxView().setChecked(false);
        }
        // Size comes from the MediaStore SIZE column, so it is a byte count.
        String mFileSizeTextView = getFileSizeText(fileSize);
        viewHolder.getFileSizeView().setText(mFileSizeTextView);
    }

    private void onBindImageView(ImageView imageView, int pos) {

        // The item's orientation is applied as a view rotation rather than by changing the bitmap;
        // music items keep 0 because the fragment sets orientation only for images.
        Bitmap bmp = getBitmap(pos);
        if (bmp != null) {
            int rotation = mMediaDataList.get(pos).getOrientation();
            imageView.setImageBitmap(bmp);
            imageView.setRotation(rotation); // set rotation
        } else {
            // The placeholder path must reset rotation, otherwise a recycled view keeps the
            // previous row's angle and the icon appears turned.
            imageView.setImageResource(mMediaTypeImage);
            imageView.setRotation(NO_ROTATION); // restore rotation
        }
    }

    private Bitmap getBitmap(int pos) {
        Bitmap bmp = null;
        MediaListItem mediaItem = mMediaDataList.get(pos);
        String filePath = mediaItem.getData();
        String albumArtPath = mediaItem.getAlbumArt();
        // A cached path is used even while loading would be skipped, so thumbnails already loaded
        // stay visible during a scroll.
        if (mCache.containKey(filePath)) { // if cache has item, exists
            bmp = mCache.get(filePath);
        } else if (needToLoad(albumArtPath)) {
            bmp = getThumbnail(pos);
            mCache.put(filePath, bmp); // save to cache
        }
        return bmp;
    }

    /**
     * Images load only while the list is neither dragging nor settling, and the fragment redraws
     * when scrolling stops so they get filled in then. Music loads only when an album art path was
     * found. Any other type never loads and shows the icon.
     */
    private boolean needToLoad(String albumArtPath) {
        return ((isImage() && !MediaListFragment.sScrollVisble) ||
                (isMusic() && !TextUtils.isEmpty(albumArtPath)));
    }

    @Override
    public int getItemCount() {
        return mMediaDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
                                                  implements View.OnClickListener {
        private final TextView mTextView;
        private final ImageView mImgView;
        private final CheckBox mChkImage;
        private final TextView mFileSizeView;
        private final View mContainerLayout;

        public ViewHolder(View view) {
            super(view);

            mTextView = (TextView) view.findViewById(R.id.first_text);
            mImgView = (ImageView) view.findViewById(R.id.list_icon);
            mChkImage = (CheckBox) view.findViewById(R.id.list_checkbox);
            mFileSizeView = (TextView) view.findViewById(R.id.second_text);
            mContainerLayout = view.findViewById(R.id.list_item_container);

            mContainerLayout.setOnClickListener(this);
            mChkImage.setOnClickListener(this);
        }

        public TextView getTextView() {
            return mTextView;
        }

        public ImageView getImageView() {
            return mImgView;
        }

        public CheckBox getCheckBoxView() {
            return mChkImage;
        }

        public TextView getFileSizeView() {
            return mFileSizeView;
        }

        @Override
        public void onClick(View v) {

            // A click on the row container has to toggle the box here; a click on the checkbox
            // itself has already toggled it, and toggling again would undo that.
            if (v.getId() != R.id.list_checkbox) { // click event from item view
                mChkImage.toggle();
            }

            int position = getPosition();
            boolean isChecked = mChkImage.isChecked();

            // Writes the box's new state back into the shared item, so later rebinds and the
            // fragment's send step see it.
            mMediaData = mMediaDataList.get(position);
            mMediaData.setCheckedState(isChecked);
            mMediaDataList.set(position, mMediaData);
            Log.d(TAG, "checkbox onClick pos=" + position + "& value=" + isChecked);

            checkAllCheckedOrNot(); // check all checked or not
            notifyMediaDataListSelected();
            // A full redraw rebinds every visible row from the model.
            notifyDataSetChanged();
        }

        /**
         * Sets the activity's select-all box to checked only when every item is checked; a single
         * unchecked item clears it.
         */
        private void checkAllCheckedOrNot() {
            CheckBox checkAll = getCheckAllView();
            if (checkAll != null) {
                boolean isAllChecked = true;
                for (MediaListItem media : mMediaDataList) {
                    boolean isChecked = media.getCheckedState();
                    if (isChecked == false) {
                        isAllChecked = false;
                    }
                }
                checkAll.setChecked(isAllChecked);
            }
        }

        /**
         * Returns null when the context is not an Activity or the select-all id is not a CheckBox;
         * the caller then leaves the select-all box untouched.
         */
        private CheckBox getCheckAllView() {
            CheckBox checkAll = null;
            if (!(mContext instanceof Activity)) {
                Log.d(TAG, "mContext is not Activity");
                return checkAll;
            }
            Activity parent = (Activity)mContext;
            final View checkView = parent.findViewById(R.id.smf_media_activity_check_all);
            if (checkView instanceof CheckBox) {
                checkAll = (CheckBox) checkView;
            } else {
                Log.d(TAG, "R.id.smf_media_activity_check_all is not CheckBox");
            }
            return checkAll;
        }
    }

    /**
     * Returns the last path segment, for example "/sdcard/DCIM/a.jpg" gives "a.jpg".
     */
    private String getFileName(String path){
        String filename = "";
        File file = new File(path);
        if(file != null){
            filename = file.getName();
        }
        return filename;
    }

    /**
     * Sizes below 1048576 bytes are shown in KB and larger ones in MB, with a trailing ".0"
     * dropped: 1536 gives "1.5KB", 500 gives "0.5KB", and 2097152 gives "2.0", then "2MB".
     */
    private String getFileSizeText(int size) {

        String unit = "MB";
        int div = 1024 * 1024;
        if (size < div) {
            unit = "KB";
            div = 1024;
        }

        String ret = String.format("%.1f", (double) size / div);
        if (ret != null && ret.endsWith(".0")) {
            ret = String.format("%.0f", (double) size / div);
        }
        StringBuffer sb = new StringBuffer();
        sb.append(ret);
        sb.append(unit);

        return sb.toString();
    }

    private Bitmap getThumbnail(int pos) {
        Bitmap bmp = null;

        // Image ids come from the MediaStore _ID column as text and must parse as a long. Any
        // other type decodes the album art file, whose path needToLoad has already checked is
        // non-empty for music.
        if ("image".equals(mMediaType)) {
            bmp = MediaStore.Images.Thumbnails.getThumbnail(
                    mContext.getContentResolver(),
                    Long.parseLong(mMediaDataList.get(pos).getId()),
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } else {
            String albumArtPath = mMediaDataList.get(pos).getAlbumArt();
            bmp = BitmapFactory.decodeFile(albumArtPath);
        }

        return bmp;
    }

    /**
     * Recounts checked items over the whole list, shows the count, and enables the send button
     * only when at least one item is checked; nothing happens if the context is not an Activity.
     */
    private void notifyMediaDataListSelected() {
        int selectedCount = 0;
        if (mContext instanceof Activity) {
            for (MediaListItem media : mMediaDataList) {
                boolean isChecked = media.getCheckedState();
                if (isChecked) {
                    selectedCount++;
                }
            }
            CommonUtils.setSelectedTextView((Activity)mContext, selectedCount);
            if (selectedCount > 0) {
                CommonUtils.setStatusSendButton((Activity)mContext, true);
            } else {
                CommonUtils.setStatusSendButton((Activity)mContext, false);
            }
        }
    }

    private boolean isImage() {
        return "image".equals(mMediaType);
    }

    private boolean isMusic() {
        return "music".equals(mMediaType);
    }
}
