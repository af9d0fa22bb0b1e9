/*
 * Two transport kinds, walking and accessible, as constants with no behavior.
 */
package com.valrorio.meridian.maps.directions;

public enum TransportType {
	WALKING,
	ACCESSIBLE,
}
