/*
 * Four outcomes a traffic decision can take, from allowed to internal error.
 */
package com.tornebex.easproxy;

public enum TrafficPermission {
	TrafficAllowed,
	UnknownActiveSyncId,
	TrafficDenied,
	InternalError;
}
