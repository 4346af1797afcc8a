package com.quadarix.mapssdk;

import c.a.f.y.TypeToken;

/**
 * Supplies the Type Gson needs to parse SolutionInfo in loadSolutionInfo.
 */
final class SolutionTypeToken extends TypeToken<OfflineModeHelper.SolutionInfo> {
}
