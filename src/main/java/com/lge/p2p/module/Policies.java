/*
 * Looks up the application's policies by type and keeps the order that getPolicies gives.
 */
package com.lge.p2p.module;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Policies {
    private Policies() {
    }

    /**
     * Answers a new list, which is empty when nothing matches; the cast needs the application
     * context to be a ModularizedApplication, or it throws ClassCastException.
     */
    public static <P> Iterable<P> getPolicies(Context context, Class<P> type) {
        ModularizedApplication application = (ModularizedApplication) context.getApplicationContext();
        List<P> result = new ArrayList<P>();
        for (IPolicy policy : application.getPolicies()) {
            if (type.isInstance(policy)) {
                result.add(type.cast(policy));
            }
        }
        return result;
    }

    /**
     * The first policy of the type, or null.
     */
    public static <P> P getPolicy(Context context, Class<P> type) {
        // Returns on the first pass of the loop, so this is the first match in list order.
        for (P policy : getPolicies(context, type)) {
            return policy;
        }
        return null;
    }
}
