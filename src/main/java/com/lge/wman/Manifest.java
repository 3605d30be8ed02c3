/*
 * Groups permission name strings as constants in a nested permission class, so code can refer to
 * them by field rather than by literal.
 */
package com.lge.wman;

public final class Manifest {
    public static final class permission {
        //@formatter:off
        public static final String SERVICE_REQUEST = "com.lge.swp.mashup.permission.SERVICE_REQUEST";
        public static final String SMARTCARD = "com.lge.payment.service.SMARTCARD";
        public static final String BROADCAST = "com.lge.wman.permission.BROADCAST";
        //@formatter:on
    }
}
