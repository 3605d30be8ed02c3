/*
 * Mutable holder for one guide entry: its title, its page count, and parallel arrays of
 * second-level titles, descriptions and image names. GuideDataStorage fills it, and
 * GuideTitlesListActivity copies its fields into intent extras. The setters store the array
 * references passed in.
 */
package com.lge.wman.ui.main.guide;

public class GuideData {
    private String mTitle;
    private String[] mDescription;
    private String[] mImage;
    private String[] mStrArrayTitleSecond;
    private int mPageNumber;

    /**
     * The second argument is stored as the page count, not as a position.
     */
    public GuideData(String title, int position) {
        mTitle = title;
        mPageNumber = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String[] getDescription() {
        return mDescription;
    }

    public void setDescription(String[] description) {
        mDescription = description;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(int position) {
        mPageNumber = position;
    }

    public String[] getTitleSecond() {
        return mStrArrayTitleSecond;
    }

    public void setTitleSecond(String[] titleSecond) {
        mStrArrayTitleSecond = titleSecond;
    }

    public void setImage(String[] image) {
        mImage = image;
    }

    public String[] getImage() {
        return mImage;
    }
}
