/*
 * Turns flat resource string arrays into a list of GuideData, one per guide item, all while the
 * constructor runs. Each item reads its page count from the page-number array and takes that many
 * consecutive entries from the title, content and image arrays. Those flat arrays are therefore
 * sliced in item order, and their lengths must cover the sum of all the slices.
 */
package com.lge.wman.ui.main.guide;

import java.util.ArrayList;

public class GuideDataStorage extends ArrayList<GuideData> {
    private static final long serialVersionUID = -4351150475758828129L;
    private String[] mGuideItems;
    private String[] mGuideTitlesSecond;
    private String[] mGuidePageNumber;
    private String[] mGuideContents;
    private String[] mGuideImages;
    /**
     * Page-count threshold: any item below it is treated as a single-page guide, both here and in
     * GuideContentsActivity.
     */
    public static final int GUIDE_SECOND_PAGE = 2;

    public GuideDataStorage(String[] guideItems, String[] guideTitlesSecond,
            String[] guidePageNumber, String[] guideContents, String[] guideImages) {

        mGuideItems = guideItems;
        mGuideTitlesSecond = guideTitlesSecond;
        mGuidePageNumber = guidePageNumber;
        mGuideContents = guideContents;
        mGuideImages = guideImages;
        guideDataParser();
    }

    //Guide Data: Guide items, Guide sub-items, Strings, Images
    private void guideDataParser() {
        int nGuidePageNumber;
        // The title cursor and the shared content/image cursor advance together, so content and
        // image entries at the same index belong to the same page.
        int nTitleSecondNumber = 0, nDescriptionNumber = 0;
        // Clearing first leaves the list with only the entries parsed from the arrays passed to
        // the constructor.
        super.clear();

        for (int i = 0; i < mGuideItems.length; i++) {

            // Integer.parseInt throws NumberFormatException for a non-numeric entry, and the
            // page-number array needs at least as many entries as guideItems.
            nGuidePageNumber = Integer.parseInt(mGuidePageNumber[i]);
            GuideData guideDataTemp = new GuideData(mGuideItems[i], nGuidePageNumber);

            // Any count below 2, including 0 or a negative value, still takes exactly one entry
            // from each array. For counts {"1","3"}, item 0 takes index 0 and item 1 takes indexes
            // 1 to 3, so each flat array needs four entries.
            if (nGuidePageNumber < GUIDE_SECOND_PAGE) {
                guideDataTemp.setTitleSecond(new String[] {mGuideTitlesSecond[nTitleSecondNumber]});
                guideDataTemp.setDescription(new String[] {mGuideContents[nDescriptionNumber]});
                guideDataTemp.setImage(new String[] {mGuideImages[nDescriptionNumber]});
                nTitleSecondNumber++;
                nDescriptionNumber++;
            } else {
                // The capacity is the page count, which exceeds 1 on this branch.
                ArrayList<String> strArrayTitleSecond = new ArrayList<String>(nGuidePageNumber);
                ArrayList<String> strArrayGuideContents = new ArrayList<String>(nGuidePageNumber);
                ArrayList<String> strArrayGuideImage = new ArrayList<String>(nGuidePageNumber);

                for (int j = 0; j < nGuidePageNumber; j++) {
                    strArrayTitleSecond.add(mGuideTitlesSecond[nTitleSecondNumber]);
                    nTitleSecondNumber++;
                    strArrayGuideContents.add(mGuideContents[nDescriptionNumber]);
                    strArrayGuideImage.add(mGuideImages[nDescriptionNumber]);
                    nDescriptionNumber++;
                }
                guideDataTemp.setTitleSecond(strArrayTitleSecond.toArray(new String[strArrayTitleSecond.size()]));
                guideDataTemp.setDescription(strArrayGuideContents.toArray(new String[strArrayGuideContents.size()]));
                guideDataTemp.setImage(strArrayGuideImage.toArray(new String[strArrayGuideImage.size()]));
            }
            super.add(guideDataTemp);
        }
    }

}
