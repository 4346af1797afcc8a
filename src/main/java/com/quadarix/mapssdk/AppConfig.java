/*
 * Gson-mapped app configuration with four string-keyed maps, filled from JSON keys of the same
 * names and cached by AppConfigLoader. The getters hand out the stored maps themselves, not
 * copies.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig implements Tagged
{
	@SerializedName ("appSettings")
	private HashMap<String, String> appSettings;

	@SerializedName ("menuInfo")
	private HashMap<String, ArrayList<Object>> menuInfo;

	@SerializedName ("translations")
	private HashMap<String, String> translations;

	@SerializedName ("venueImages")
	private HashMap<String, String> venueImages;

	public HashMap<String, String> getAppSettings() {
		return appSettings;
	}
	/**
	 * Gives null when the id or the whole menu map is missing. Otherwise it gives the list stored
	 * under that id, or null if the id is absent.
	 */
	public ArrayList<Object> getMenuInfo(final String solutionId) {
		return (solutionId!=null && menuInfo!=null)?menuInfo.get(solutionId):null;
	}
	public HashMap<String, String> getTranslations() {
		return translations;
	}
	public HashMap<String, String> getVenueImages() {
		return venueImages;
	}
}
