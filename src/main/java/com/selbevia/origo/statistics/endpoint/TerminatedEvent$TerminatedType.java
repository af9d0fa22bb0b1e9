/*
 * Two termination sources: BACKEND or USER.
 */
package com.selbevia.origo.statistics.endpoint;

public enum TerminatedEvent$TerminatedType {
    BACKEND,
    USER;
}
