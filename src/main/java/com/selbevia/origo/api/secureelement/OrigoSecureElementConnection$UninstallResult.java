/*
 * Enumerates four uninstall outcomes, including not supported and asynchronous completion.
 */
package com.selbevia.origo.api.secureelement;

/**
 * Uninstall results
 */
public enum OrigoSecureElementConnection$UninstallResult
{
   OK,
   FAILED,
   NOT_SUPPORTED,
   ASYNCHRONOUS;
}
