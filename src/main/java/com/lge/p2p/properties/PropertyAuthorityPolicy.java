/*
 * Declares the policy that supplies the authority strings for property uris.
 */
package com.lge.p2p.properties;

import com.lge.p2p.module.IPolicy;

public interface PropertyAuthorityPolicy extends IPolicy {
    String getPropertyAuthority();

    String getPropertySchemeAuthority();
}
