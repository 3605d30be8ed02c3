package com.lge.cloudhub.agent.rest;

/**
 * Opaque handle. RestHandler casts every session to RestSession.
 */
public interface IRestSession {
}
