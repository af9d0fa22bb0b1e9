/*
 * Stand-in for the mobile-keys vendor SDK (its package tsm), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the server environment the SDK talks to; its name is the endpoint's server.
 */
package tsm;

public enum DefaultEnvironment {
    PROD
}
