package com.lge.wormhole;

public final class R {
    public static final class integer {
        public static final int minimum_compatible_version=0x7f0b0010;
    }
}
