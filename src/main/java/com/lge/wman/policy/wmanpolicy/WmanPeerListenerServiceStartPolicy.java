/*
 * Rejects any client whose name appears in a fixed list, logging each rejection, and accepts every
 * other name.
 */
package com.lge.wman.policy.wmanpolicy;

import com.lge.p2p.utils.Logging;

import java.util.Arrays;
import java.util.List;

public class WmanPeerListenerServiceStartPolicy implements PeerListenerServiceStartPolicy {
    public static String[] sInvalidClients = { "com.lge.camera" };
    public static List<String> sInvalidClientList = Arrays.asList(sInvalidClients);

    @Override
    public boolean isValid(String clientName) {
        // A null name is accepted, since the list holds no null entry.
        if (sInvalidClientList.contains(clientName)) {
            Logging.d(clientName + " is invalid Client");
            return false;
        }
        return true;
    }
}
