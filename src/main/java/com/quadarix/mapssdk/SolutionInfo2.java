/*
 * Gson model of a solution: id, name, languages, POI types, display rules, map client URL and a
 * whitelabel flag. SolutionLoader parses it and overwrites id with the API key, and toModel copies
 * it into a SolutionInfo.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class SolutionInfo2
{
	private static final Lock LOCK = new ReentrantLock(true);

	@SerializedName("id")
	String id;

	@SerializedName("name")
	String name;

	@SerializedName("availableLanguages")
	List<String> availableLanguages;

	@SerializedName("defaultLanguage")
	String defaultLanguage;

	@SerializedName("types")
	List<PoiType> types;

	@SerializedName("displayrules")
	private HashMap<String, DisplayRule> displayRules;

	@SerializedName("mapClientUrl")
	private String mapClientUrl;

	@SerializedName("whitelabel")
	private Boolean whitelabel;

	/**
	 * Copies every field except whitelabel into a new SolutionInfo; null input gives null. The
	 * lists and the display-rule map are passed by reference.
	 */
	public static SolutionInfo toModel(final SolutionInfo2 modelSolutionInfo)
	{
		if (modelSolutionInfo != null) {
			SolutionInfo solutionInfo = new SolutionInfo();
			solutionInfo.setId(modelSolutionInfo.id);
			solutionInfo.setName(modelSolutionInfo.name);
			solutionInfo.setDefaultLanguage(modelSolutionInfo.defaultLanguage);
			solutionInfo.setMapClientUrl(modelSolutionInfo.mapClientUrl);
			solutionInfo.setAvailableLanguages(modelSolutionInfo.availableLanguages);
			solutionInfo.setTypes(modelSolutionInfo.types);
			solutionInfo.setDisplayrules(modelSolutionInfo.displayRules);
			return solutionInfo;
		}

		return null;
	}

	/**
	 * An absent JSON flag leaves the field null, so the first call stores false and later calls
	 * read it back.
	 */
	public final boolean isWhitelabel()
	{
		if (whitelabel == null) {
			whitelabel = false;
		}

		return whitelabel;
	}
}
