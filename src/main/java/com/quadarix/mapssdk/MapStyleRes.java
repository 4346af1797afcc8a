/*
 * Non-instantiable holder of one int resource identifier for the map style.
 */
package com.quadarix.mapssdk;

public final class MapStyleRes {
	private MapStyleRes() {
	}
	
	public static final int misdk_map_style = 2131755029;
}
