package com.lge.wman.api.r1;

import com.lge.wman.api.impl.ServiceBridgeImpl;
import com.lge.wman.api.impl.WatchLinkImpl;
import com.lge.wman.api.impl.WatchPropertiesImpl;

/**
 * Watch is a global hub holding the default Watch API instances.
 */
public interface Watch {

    /**
     * WatchLink provides entry points to P2P connection functions.
     */
    public static final WatchLink Link = new WatchLinkImpl();

    /**
     * {@link ServiceBridge} instance to perform webOS services.
     */
    public static final ServiceBridge PalmServiceBridge = new ServiceBridgeImpl();

    /**
     * {@link WatchProperties} instance to get property values.
     */
    public static final WatchProperties Properties = new WatchPropertiesImpl();

}
