/*
 * Platform names that Os platform strings must match exactly.
 */
package com.tornebex.smartman.ws.entities;

public enum WsOperatingSystemPlatform {
	android,
	symbian,
	windowsmobile,
	windowsphone,
	iphone,
	blackberry,
	other,
}
