/*
 * Gives the content-provider authority for properties, alone and with the content scheme in front.
 */
package com.lge.wman.policy;

import android.content.ContentResolver;

import com.lge.p2p.properties.PropertyAuthorityPolicy;

public class WmanPropertyAuthorityPolicy implements PropertyAuthorityPolicy {
    public static final String WMAN_PROPERTY_AUTHORITY = "com.lge.wman.property";
    public static final String WMAN_PROPERTY_SCHEME_AUTHORITY = ContentResolver.SCHEME_CONTENT + "://"
            + WMAN_PROPERTY_AUTHORITY;

    @Override
    public String getPropertyAuthority() {
        return WMAN_PROPERTY_AUTHORITY;
    }
    

    @Override
    public String getPropertySchemeAuthority() {
        return WMAN_PROPERTY_SCHEME_AUTHORITY;
    }
}
