/*
 * Declares a policy check that accepts or rejects a client by name.
 */
package com.lge.wman.policy.wmanpolicy;

import com.lge.p2p.module.IPolicy;

public interface PeerListenerServiceStartPolicy extends IPolicy {

    public boolean isValid(String clientName);

}
