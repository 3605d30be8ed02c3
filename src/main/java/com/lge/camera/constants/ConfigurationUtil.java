/*
 * Builds per-camera lists of picture sizes, matching preview sizes, on-screen sizes and menu
 * labels from the camera's supported sizes and the display size, and keeps them in static arrays.
 * initializeSizePreference runs setDisplaySize first so sDispW, sDispH and sDispRatio are set,
 * then picture sizes, then preview sizes, which read the picture array and fill three arrays at
 * the same indexes. Each side (rear or front) is built once: later calls return early while its
 * supported array is non-null. Supported sizes are sorted by area, largest first, and grouped as
 * 4:3 or 16:9 within a 0.02 ratio tolerance.
 */
package com.lge.camera.constants;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Display;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigurationUtil {
   public static final boolean DEBUG_SIZE = true;
   public static String[] sCAMERA_MENUSTRING_FRONT_SUPPORTED_ITEMS;
   public static String[] sCAMERA_MENUSTRING_REAR_SUPPORTED_ITEMS;
   /**
    * Holds one element, the largest-area picture size chosen for that side.
    */
   public static String[] sCAMERA_PICTURESIZE_FRONT_DEFAULT_ITEMS;
   public static String[] sCAMERA_PICTURESIZE_FRONT_SUPPORTED_ITEMS;
   public static String[] sCAMERA_PICTURESIZE_REAR_DEFAULT_ITEMS;
   public static String[] sCAMERA_PICTURESIZE_REAR_SUPPORTED_ITEMS;
   /**
    * The preview, on-screen and menu arrays run parallel to the picture arrays: index i describes
    * picture size i.
    */
   public static String[] sCAMERA_PREVIEWSIZEONSCREEN_FRONT_SUPPORTED_ITEMS;
   public static String[] sCAMERA_PREVIEWSIZEONSCREEN_REAR_SUPPORTED_ITEMS;
   public static String[] sCAMERA_PREVIEWSIZE_FRONT_SUPPORTED_ITEMS;
   public static String[] sCAMERA_PREVIEWSIZE_REAR_SUPPORTED_ITEMS;
   /**
    * Ordered by area, largest first; each 4:3 camera size is matched against the first candidate
    * whose area is within 10% of its own.
    */
   private static final String[] sCandidate = new String[]{"5184x3888", "4896x3672", "4608x3456", "5312x2988", "4160x3120", "4160x2340", "3264x2448", "3264x1840", "2560x1920", "2368x1776", "2048x1536", "2304x1296", "1824x1368", "1920x1080", "1600x1200", "1440x1080", "1280x960", "1280x720", "640x480"};
   /**
    * sDispW is always the longer side and sDispH the shorter, so values are landscape whatever the
    * device orientation.
    */
   public static int sDispH = 0;
   public static float sDispRatio = 0.0f;
   public static int sDispW = 0;
   private static float sRatio_16_9 = 1.7777778f;
   private static float sRatio_4_3 = 1.3333334f;
   /**
    * Tolerance on width/height ratio: a size counts as 4:3 when its ratio lies in (1.3133,
    * 1.3533).
    */
   private static float sRatio_bound = 0.02f;


   public static boolean initializeSizePreference(Activity activity, Parameters parameters, boolean isRearCamera) {
      // Uses non-short-circuit | so all three steps always run in this order, and returns true if
      // any of them succeeded.
      return false | setDisplaySize(activity) | initialPictureSize(activity, parameters, isRearCamera) | initialPreviewSize(activity, parameters, isRearCamera);
   }

   public static boolean setDisplaySize(Activity activity) {
      boolean result = true;
      if(activity == null) {
         return false;
      } else {
         Display display = activity.getWindowManager().getDefaultDisplay();
         Point size = new Point();
         display.getSize(size);

         // Example: a 1080x1920 portrait screen gives sDispW 1920, sDispH 1080 and sDispRatio
         // about 1.778.
         sDispW = Math.max(size.x, size.y);
         sDispH = Math.min(size.x, size.y);
         sDispRatio = (float)sDispW / (float)sDispH;
         return result;
      }
   }

   private static boolean initialPictureSize(Activity activity, Parameters parameters, boolean isRearCamera) {
      // Already built for this side, so the cached arrays are kept and nothing is queried.
      if(isRearCamera && sCAMERA_PICTURESIZE_REAR_SUPPORTED_ITEMS != null) {
         return true;
      } else if(!isRearCamera && sCAMERA_PICTURESIZE_FRONT_SUPPORTED_ITEMS != null) {
         return true;
      } else {
         List supportedList = parameters.getSupportedPictureSizes();
         if(supportedList == null) {
            return false;
         } else {
            // Sorting drains the list returned by the parameters into a new list ordered by area.
            supportedList = getOrderedSizeList(supportedList);
            checkSizeArray("[Supported all picture size]", supportedList);
            ArrayList ratio_4_3 = new ArrayList();
            ArrayList ratio_16_9 = new ArrayList();
            Iterator suppSize = supportedList.iterator();

            // The outer loop body runs once, because every path after the inner loop returns.
            while(true) {
               while(suppSize.hasNext()) {
                  Size size = (Size)suppSize.next();
                  // Example: 4160x3120 gives 1.333 and goes to 4:3, 4160x2340 gives 1.778 and goes
                  // to 16:9, and 3264x2176 (1.5) is dropped.
                  float ratio = (float)size.width / (float)size.height;
                  if(ratio > sRatio_4_3 - sRatio_bound && ratio < sRatio_4_3 + sRatio_bound) {
                     ratio_4_3.add(size);
                  } else if(ratio > sRatio_16_9 - sRatio_bound && ratio < sRatio_16_9 + sRatio_bound) {
                     ratio_16_9.add(size);
                  }
               }

               // Null here means neither ratio group had any size.
               List pictureSizeList = constructPictureSizeList(ratio_4_3, ratio_16_9);
               if(pictureSizeList == null) {
                  return false;
               }

               // Re-sorting by area puts the largest picture size at index 0, which becomes the
               // default item.
               pictureSizeList = getOrderedStrList(pictureSizeList);
               int arrayCount = pictureSizeList.size();
               if(arrayCount == 0) {
                  return false;
               }

               int i;
               if(isRearCamera) {
                  sCAMERA_PICTURESIZE_REAR_SUPPORTED_ITEMS = new String[arrayCount];

                  for(i = 0; i < arrayCount; ++i) {
                     sCAMERA_PICTURESIZE_REAR_SUPPORTED_ITEMS[i] = (String)pictureSizeList.get(i);
                  }

                  sCAMERA_PICTURESIZE_REAR_DEFAULT_ITEMS = new String[]{sCAMERA_PICTURESIZE_REAR_SUPPORTED_ITEMS[0]};
                  checkSizeArray("Picture size", sCAMERA_PICTURESIZE_REAR_SUPPORTED_ITEMS);
               } else {
                  sCAMERA_PICTURESIZE_FRONT_SUPPORTED_ITEMS = new String[arrayCount];

                  for(i = 0; i < arrayCount; ++i) {
                     sCAMERA_PICTURESIZE_FRONT_SUPPORTED_ITEMS[i] = (String)pictureSizeList.get(i);
                  }

                  sCAMERA_PICTURESIZE_FRONT_DEFAULT_ITEMS = new String[]{sCAMERA_PICTURESIZE_FRONT_SUPPORTED_ITEMS[0]};
                  checkSizeArray("Picture size", sCAMERA_PICTURESIZE_FRONT_SUPPORTED_ITEMS);
               }

               return true;
            }
         }
      }
   }

   // Builds at most five sizes: the largest 16:9 size, 4:3 sizes close to a candidate
   // resolution, then the remaining 16:9 sizes.
   private static List<String> constructPictureSizeList(List<Size> ratio_4_3, List<Size> ratio_16_9) {
      ArrayList pictureSizeList = new ArrayList();
      ArrayList selectedIndexList = new ArrayList();
      // The largest 16:9 size goes first and is removed, so the fill step below cannot add it
      // twice.
      if(ratio_16_9.size() > 0) {
         pictureSizeList.add(ratio_16_9.get(0).width + "x" + ratio_16_9.get(0).height);
         ratio_16_9.remove(0);
      }

      // Stops as soon as five entries exist, counting the 16:9 entry added above.
      for(int size = 0; size < ratio_4_3.size() && pictureSizeList.size() < 5; ++size) {
         Size supportedSize = ratio_4_3.get(size);
         int supportedArea = supportedSize.width * supportedSize.height;

         for(int j = 0; j < sCandidate.length; ++j) {
            int[] candidateSize = sizeStringToArray(sCandidate[j]);
            int candidateArea = Integer.valueOf(candidateSize[0]).intValue() * Integer.valueOf(candidateSize[1]).intValue();
            // Example: candidate 4160x3120 has area 12,979,200 and margin 1,297,920, so a camera
            // size of 4208x3120 (13,128,960) matches it, while every larger candidate's range
            // misses.
            int acceptibleDiff = Math.round(0.1F * (float)candidateArea);
            if(supportedArea > candidateArea - acceptibleDiff && supportedArea < candidateArea + acceptibleDiff) {
               if(!selectedIndexList.contains(Integer.valueOf(j))) {
                  selectedIndexList.add(Integer.valueOf(j));
                  pictureSizeList.add(supportedSize.width + "x" + supportedSize.height);
               }
               // Stops at the first candidate in range even when it was already used, so a second
               // camera size near the same candidate is skipped rather than matched to a smaller
               // one.
               break;
            }
         }

         // If the largest 4:3 size matched no candidate, it is added anyway so the list still gets
         // a 4:3 entry.
         if(size == 0 && selectedIndexList.size() == 0) {
            pictureSizeList.add(ratio_4_3.get(0).width + "x" + ratio_4_3.get(0).height);
         }
      }

      int arrayCount = pictureSizeList.size();
      if(arrayCount == 0) {
         return null;
      } else {
         // Remaining 16:9 sizes, still in descending area order, fill the list up to five entries.
         if(arrayCount < 5) {
            for(int i = 0; i < ratio_16_9.size(); ++i) {
               pictureSizeList.add(ratio_16_9.get(i).width + "x" + ratio_16_9.get(i).height);
               if(pictureSizeList.size() == 5) {
                  break;
               }
            }
         }

         return pictureSizeList;
      }
   }

   private static boolean initialPreviewSize(Activity activity, Parameters parameters, boolean isRearCamera) {
      if(isRearCamera && sCAMERA_PREVIEWSIZE_REAR_SUPPORTED_ITEMS != null) {
         return true;
      } else if(!isRearCamera && sCAMERA_PREVIEWSIZE_FRONT_SUPPORTED_ITEMS != null) {
         return true;
      } else {
         List supportedList = parameters.getSupportedPreviewSizes();
         // Preview sizes are derived from the picture sizes, so this step fails when the picture
         // array for this side was not built.
         if(supportedList == null || (isRearCamera ? sCAMERA_PICTURESIZE_REAR_SUPPORTED_ITEMS : sCAMERA_PICTURESIZE_FRONT_SUPPORTED_ITEMS) == null) {
            return false;
         } else {
            supportedList = getOrderedSizeList(supportedList);
            checkSizeArray("[Supported all preview size]", supportedList);
            int pictureSize;
            if(isRearCamera) {
               pictureSize = sCAMERA_PICTURESIZE_REAR_SUPPORTED_ITEMS.length;
               // Sized to the picture count so each picture index has its own preview, screen and
               // menu entry.
               sCAMERA_PREVIEWSIZE_REAR_SUPPORTED_ITEMS = new String[pictureSize];
               sCAMERA_PREVIEWSIZEONSCREEN_REAR_SUPPORTED_ITEMS = new String[pictureSize];
               sCAMERA_MENUSTRING_REAR_SUPPORTED_ITEMS = new String[pictureSize];
               setPreviewSize(activity, supportedList, sCAMERA_PICTURESIZE_REAR_SUPPORTED_ITEMS, sCAMERA_PREVIEWSIZE_REAR_SUPPORTED_ITEMS, sCAMERA_PREVIEWSIZEONSCREEN_REAR_SUPPORTED_ITEMS, sCAMERA_MENUSTRING_REAR_SUPPORTED_ITEMS);
               checkSizeArray("Preview size", sCAMERA_PREVIEWSIZE_REAR_SUPPORTED_ITEMS);
               checkSizeArray("Preview screen size", sCAMERA_PREVIEWSIZEONSCREEN_REAR_SUPPORTED_ITEMS);
               checkSizeArray("Menu string is ", sCAMERA_MENUSTRING_REAR_SUPPORTED_ITEMS);
            } else {
               pictureSize = sCAMERA_PICTURESIZE_FRONT_SUPPORTED_ITEMS.length;
               sCAMERA_PREVIEWSIZE_FRONT_SUPPORTED_ITEMS = new String[pictureSize];
               sCAMERA_PREVIEWSIZEONSCREEN_FRONT_SUPPORTED_ITEMS = new String[pictureSize];
               sCAMERA_MENUSTRING_FRONT_SUPPORTED_ITEMS = new String[pictureSize];
               setPreviewSize(activity, supportedList, sCAMERA_PICTURESIZE_FRONT_SUPPORTED_ITEMS, sCAMERA_PREVIEWSIZE_FRONT_SUPPORTED_ITEMS, sCAMERA_PREVIEWSIZEONSCREEN_FRONT_SUPPORTED_ITEMS, sCAMERA_MENUSTRING_FRONT_SUPPORTED_ITEMS);
               checkSizeArray("Preview size", sCAMERA_PREVIEWSIZE_FRONT_SUPPORTED_ITEMS);
               checkSizeArray("Preview screen size", sCAMERA_PREVIEWSIZEONSCREEN_FRONT_SUPPORTED_ITEMS);
               checkSizeArray("Menu string is ", sCAMERA_MENUSTRING_FRONT_SUPPORTED_ITEMS);
            }

            return true;
         }
      }
   }

   /**
    * Fills the caller's arrays in place, one entry per picture size, parsed from its "WxH" string;
    * entries whose width or height is zero are skipped and left null.
    */
   public static void setPreviewSize(Activity activity, List<Size> supportedSizes, String[] pictureList, String[] previewList, String[] screenList, String[] menuString) {
      int itemCount = pictureList.length;

      for(int i = 0; i < itemCount; ++i) {
         String[] sizeStringArray = pictureList[i].split("x");
         int picWidth = Integer.parseInt(sizeStringArray[0]);
         int picHeight = Integer.parseInt(sizeStringArray[1]);
         if(picWidth != 0 && picHeight != 0) {
            double targetRatio = (double)picWidth / (double)picHeight;
            Size previewSize = getPreviewSize(activity, supportedSizes, targetRatio);
            previewList[i] = previewSize.width + "x" + previewSize.height;
            // When the chosen preview already equals the display, the screen size is the preview
            // size itself.
            if(sDispH == previewSize.height && sDispW == previewSize.width) {
               screenList[i] = previewList[i];
            } else {
               // Fit the picture ratio inside the display, keeping both sides even.
               int screenWidth;
               int screenHeight;
               // Example: on a 1920x1200 display (1.6) a 16:9 picture is wider, giving 1920x1080;
               // on a 1920x1080 display a 4:3 picture gives height 1080 and width round(1080 x
               // 1.333) = 1440.
               if(sDispRatio < targetRatio) {
                  screenWidth = sDispW;
                  screenHeight = (int)Math.round((double)sDispW / targetRatio);
               } else {
                  screenHeight = sDispH;
                  screenWidth = (int)Math.round((double)sDispH * targetRatio);
               }

               // Rounds each side down to an even number, for example 1081 becomes 1080.
               screenWidth -= screenWidth % 2;
               screenHeight -= screenHeight % 2;
               screenList[i] = screenWidth + "x" + screenHeight;
            }

            // Megapixels from the picture area: 4160x3120 gives "13.0M", and the 16:9 size
            // 4160x2340 gets a W prefix, "W9.7M". String.format uses the default locale, so the
            // decimal separator can vary.
            double pixSize = (double)(picWidth * picHeight) / 1000000.0D;
            if(targetRatio > sRatio_16_9 - sRatio_bound && targetRatio < sRatio_16_9 + sRatio_bound) {
               menuString[i] = String.format("W%.1fM", new Object[]{Double.valueOf(pixSize)});
            } else {
               menuString[i] = String.format("%.1fM", new Object[]{Double.valueOf(pixSize)});
            }
         }
      }

   }

   /**
    * Picks a preview size with the target ratio whose height is closest to the display height,
    * falling back to the closest height at any ratio when no size has that ratio; returns null
    * only for a null list.
    */
   public static Size getPreviewSize(Activity activity, List<Size> sizes, double targetRatio) {
      Size optimalSize = null;
      if(sizes == null) {
         return null;
      } else {
         double MIN_RATIO_DIFF = 0.01D;
         ArrayList selectedIndexList = new ArrayList();
         double minDiff = Double.MAX_VALUE;
         Iterator iterator = sizes.iterator();

         Size size;
         while(iterator.hasNext()) {
            size = (Size)iterator.next();
            double ratio = (double)size.width / (double)size.height;
            // Accepts a size when its ratio is within 0.01 of the target and its height is
            // strictly closer to sDispH than the best so far; each improvement is recorded in
            // order, so among equal distances the earlier, larger size stays.
            if(!(Math.abs(ratio - targetRatio) > MIN_RATIO_DIFF) && (double)Math.abs(size.height - sDispH) < minDiff) {
               optimalSize = size;
               selectedIndexList.add(size);
               minDiff = (double)Math.abs(size.height - sDispH);
            }
         }

         int optimalCount = selectedIndexList.size();
         // Example: display 1920x1080 with 3840x2160 then 1920x1080 recorded; the exact display
         // match at index 1 is chosen. Otherwise, a recorded size smaller than the display in both
         // sides is replaced by the one recorded just before it.
         if(optimalCount > 1) {
            for(int i = 0; i < optimalCount; ++i) {
               size = (Size)selectedIndexList.get(i);
               if(sDispW == size.width && sDispH == size.height) {
                  optimalSize = size;
                  break;
               }

               if(i > 0 && sDispW > size.width && sDispH > size.height) {
                  optimalSize = (Size)selectedIndexList.get(i - 1);
               }
            }
         }

         // No size had the target ratio, so the ratio is ignored and only the height distance
         // counts.
         if(optimalSize == null) {
            Log.w("CameraApp", "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            iterator = sizes.iterator();

            while(iterator.hasNext()) {
               size = (Size)iterator.next();
               if((double)Math.abs(size.height - sDispH) < minDiff) {
                  optimalSize = size;
                  minDiff = (double)Math.abs(size.height - sDispH);
               }
            }
         }

         return optimalSize;
      }
   }

   /**
    * Same search as getPreviewSize but aimed at half the display height; sizes taller than that
    * half are rejected.
    */
   public static Size getPreviewHalfScreenSize(Activity activity, List<Size> supportedSize, double targetRatio) {
      Size optimalSize = null;
      if(supportedSize == null) {
         return null;
      } else {
         double MIN_RATIO_DIFF = 0.01D;
         ArrayList selectedIndexList = new ArrayList();
         double minDiff = Double.MAX_VALUE;
         Iterator iterator = supportedSize.iterator();

         Size size;
         while(iterator.hasNext()) {
            size = (Size)iterator.next();
            double ratio = (double)size.width / (double)size.height;
            // The half height is truncated, so sDispH 1081 gives 540, and only sizes no taller
            // than it that improve the distance are recorded.
            if(!(Math.abs(ratio - targetRatio) > MIN_RATIO_DIFF) && size.height <= (int)((float)sDispH / 2.0F) && (double)Math.abs(size.height - (int)((float)sDispH / 2.0F)) < minDiff) {
               optimalSize = size;
               selectedIndexList.add(size);
               minDiff = (double)Math.abs(size.height - (int)((float)sDispH / 2.0F));
            }
         }

         int optimalCount = selectedIndexList.size();
         if(optimalCount > 1) {
            for(int i = 0; i < optimalCount; ++i) {
               size = (Size)selectedIndexList.get(i);
               // Unlike getPreviewSize there is no exact-match break: a recorded size smaller than
               // half the display in both sides is replaced by the one recorded before it, and the
               // last such case wins.
               if(i > 0 && (int)((float)sDispW / 2.0F) > size.width && (int)((float)sDispH / 2.0F) > size.height) {
                  optimalSize = (Size)selectedIndexList.get(i - 1);
               }
            }
         }

         // The fallback measures distance to the full display height, not the half, and ignores
         // the ratio.
         if(optimalSize == null) {
            Log.w("CameraApp", "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            iterator = supportedSize.iterator();

            while(iterator.hasNext()) {
               size = (Size)iterator.next();
               if((double)Math.abs(size.height - sDispH) < minDiff) {
                  optimalSize = size;
                  minDiff = (double)Math.abs(size.height - sDispH);
               }
            }
         }

         return optimalSize;
      }
   }

   /**
    * Logs each entry numbered from 1 under the title.
    */
   private static void checkSizeArray(String title, String[] supportedList) {
      int count = supportedList.length;
      Log.d("CameraApp", "[DEBUG SIZE] [ " + title + " ]");

      for(int i = 0; i < count; ++i) {
         Log.d("CameraApp", "[DEBUG SIZE] " + (i + 1) + ". " + supportedList[i]);
      }

   }

   private static void checkSizeArray(String title, List<Size> supportedList) {
      int count = supportedList.size();
      Log.d("CameraApp", "[DEBUG SIZE] [ " + title + " ]");

      for(int i = 0; i < count; ++i) {
         int width = supportedList.get(i).width;
         int height = supportedList.get(i).height;
         // Adds megapixels to one decimal and the width/height ratio to two decimals for each
         // size.
         Log.d("CameraApp", "[DEBUG SIZE] " + (i + 1) + ". " + width + "x" + height + String.format(", Resolution : %.1fM", new Object[]{Float.valueOf((float)(width * height) / 1000000.0F)}) + String.format(", Ratio : %.2f", new Object[]{Float.valueOf((float)width / (float)height)}));
      }

   }

   /**
    * A null string gives {0, 0}; a string without "x" or with non-numeric parts throws from split
    * indexing or Integer.parseInt.
    */
   private static int[] sizeStringToArray(String sizeString) {
      if(sizeString == null) {
         return new int[]{0, 0};
      } else {
         String[] sizeStringArray = sizeString.split("x");
         int width = Integer.parseInt(sizeStringArray[0]);
         int height = Integer.parseInt(sizeStringArray[1]);
         return new int[]{width, height};
      }
   }

   // Sorts by area, largest first; empties the input list.
   private static List<String> getOrderedStrList(List<String> inputList) {
      if(inputList.size() == 0) {
         return inputList;
      } else {
         ArrayList orderedSizeList = new ArrayList();

         while(inputList.size() > 0) {
            // Selection sort: each pass moves the largest remaining area to the output, and the
            // strict comparison keeps the earlier entry on ties, so equal areas keep their input
            // order.
            int tempArea = 0;
            int tempIndex = 0;

            for(int i = 0; i < inputList.size(); ++i) {
               int[] size = sizeStringToArray(inputList.get(i));
               int area = Integer.valueOf(size[0]).intValue() * Integer.valueOf(size[1]).intValue();
               // An entry with zero area is never larger than tempArea, so index 0 is taken by
               // default and such entries are still drained.
               if(area > tempArea) {
                  tempArea = area;
                  tempIndex = i;
               }
            }

            orderedSizeList.add(inputList.get(tempIndex));
            inputList.remove(tempIndex);
         }

         return orderedSizeList;
      }
   }

   // Sorts by area, largest first; empties the input list.
   private static List<Size> getOrderedSizeList(List<Size> inputList) {
      if(inputList.size() == 0) {
         return inputList;
      } else {
         ArrayList orderedSizeList = new ArrayList();

         while(inputList.size() > 0) {
            // Same pass structure as getOrderedStrList, reading the area directly from each Size.
            int tempArea = 0;
            int tempIndex = 0;

            for(int i = 0; i < inputList.size(); ++i) {
               Size size = inputList.get(i);
               int area = size.width * size.height;
               if(area > tempArea) {
                  tempArea = area;
                  tempIndex = i;
               }
            }

            orderedSizeList.add(inputList.get(tempIndex));
            inputList.remove(tempIndex);
         }

         return orderedSizeList;
      }
   }
}
