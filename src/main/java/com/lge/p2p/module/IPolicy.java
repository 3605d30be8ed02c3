package com.lge.p2p.module;

/**
 * A rule that the host application gives the link; see {@link Policies}.
 */
public interface IPolicy {
}
