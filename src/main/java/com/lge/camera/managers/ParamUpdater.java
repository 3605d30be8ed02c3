package com.lge.camera.managers;

import android.hardware.Camera;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Camera parameter values set by the module, written into the parameters before they go to the
 * device.
 */
public class ParamUpdater {
    private final LinkedHashMap<String, String> mValues = new LinkedHashMap<>();

    public void setParamValue(String key, String value) {
        mValues.put(key, value);
    }

    /**
     * A value the device lists as unsupported, or a null value, is left out.
     */
    public void updateAllParameters(Camera.Parameters params) {
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            String value = entry.getValue();
            String supported = params.get(entry.getKey() + "-values");
            if (value != null && (supported == null || Arrays.asList(supported.split(",")).contains(value))) {
                params.set(entry.getKey(), value);
            }
        }
    }
}
