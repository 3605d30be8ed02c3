package com.lge.camera.components;

import android.view.View;

/**
 * A view that reports its layout changes to a Listener.
 */
public interface LayoutChangeNotifier {
    interface Listener {
        void onLayoutChange(View view, int left, int top, int right, int bottom);
    }
}
