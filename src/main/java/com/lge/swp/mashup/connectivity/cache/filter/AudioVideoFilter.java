/*
 * Matches URLs whose extension does not map to an audio or video MIME type; 3gp URLs never match,
 * and unknown extensions always match.
 */
package com.lge.swp.mashup.connectivity.cache.filter;

import android.webkit.MimeTypeMap;

public class AudioVideoFilter extends AbstractFilter {
    private MimeTypeMap mMimeTypeMap = MimeTypeMap.getSingleton();

    @Override
    public boolean matchLocal(String url) {
        String extention = MimeTypeMap.getFileExtensionFromUrl(url);
        if ("3gp".equalsIgnoreCase(extention)) {
            return false;
        }
        String mimeType = mMimeTypeMap.getMimeTypeFromExtension(extention);
        return !(mimeType != null && (mimeType.startsWith("audio/") || mimeType
                .startsWith("video/")));
    }
}
