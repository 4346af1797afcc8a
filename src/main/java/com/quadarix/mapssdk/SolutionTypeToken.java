/*
 * Gson type token for OfflineModeHelper.SolutionInfo, used when parsing the solution file.
 */
package com.quadarix.mapssdk;

import com.google.gson.reflect.TypeToken;

final class SolutionTypeToken extends TypeToken<OfflineModeHelper.SolutionInfo> {
}
