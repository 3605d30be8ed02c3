package com.lge.camera.settings;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

/**
 * The settings view: shown over the preview, removed, turned with the device and told of the
 * activity's lifecycle.
 */
public interface SettingExpandables {
    void initSettingExpandables();

    void displaySettingView(boolean direct);

    void removeSettingView();

    void removeSettingViewAll();

    void removeChildSettingView(boolean isShowAnim);

    void showSettingView(boolean direct);

    void childMenuClicked(String key, String value);

    void setLayoutDegree(View settingMenuLayout, int degree);

    void onOrientationChanged(int degree);

    boolean isNullSettingView();

    boolean isVisible();

    void updateSetting();

    void onConfigurationChanged(Configuration config);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onPause();

    void onDestroy();

    void initSettingOrder();
}
