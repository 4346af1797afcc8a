/*
 * Finds approximate occurrences of a pattern in a string with a Bitap-style bit-parallel search.
 * createPattern lowercases the pattern unless caseSensitive and gives each character a position
 * bitmask; match checks for an exact whole-string match, tightens the threshold with literal hits,
 * then for each error count scans a window around startIndex, keeping the lowest score.
 * FuzzyResult carries that score and ranges of scanned positions whose characters occur in the
 * pattern.
 */
package com.google.cloud.next.fuzzy

import java.util.Locale
import kotlin.math.floor

class FuzzyMatcher(
    private val startIndex: Int = 0,
    private val limit: Int = 100,
    private val threshold: Double = 0.6,
    maxPatternLength: Int = Integer.SIZE,
    private val caseSensitive: Boolean = false,
) {

    fun search(text: String, string: String): FuzzyResult? {
        return match(createPattern(text), string)
    }

    fun match(pattern: Pattern?, string: String): FuzzyResult? {
        if (pattern == null) return null
        var t = if (caseSensitive) string else string.lowercase(Locale.getDefault())
        val n = t.length
        // An exact match covers the whole string.
        if (pattern.text == t) return FuzzyResult(0.0, arrayOf(IntRange(0, n - 1)))
        var indices = IntArray(n)
        var bestLocation = -1
        var bestDistance = threshold
        var binMax = n + pattern.length
        var lastBitArr = IntArray(0)
        // A literal hit only lowers bestDistance; bestLocation is reset below so the bit scan
        // decides the reported match.
        t.indexOf(pattern.text, startIndex, ignoreCase = !caseSensitive).also {
            if (it != -1) {
                bestDistance = minOf(
                    bestDistance,
                    distance(
                        pattern.text,
                        0,
                        startIndex,
                        it,
                        limit
                    )
                )
                bestLocation = t.lastIndexOf(pattern.text, startIndex + pattern.length)
                if (bestLocation != -1) {
                    bestDistance = minOf(
                        bestDistance,
                        distance(
                            pattern.text,
                            0,
                            startIndex,
                            bestLocation,
                            limit
                        )
                    )
                }
            }
        }
        bestLocation = -1
        var score = 1.0
        var binMin: Int
        for (i in 0 until pattern.length) {
            // Binary search for how far from the start index this error level can still match.
            binMin = 0
            var binMid = binMax
            // binMax carries over from the previous error level, so windows only shrink as i
            // grows.
            while (binMin < binMid) {
                if (distance(pattern.text, i, startIndex, startIndex + binMid, limit) <= bestDistance) binMin =
                    binMid else binMax = binMid
                binMid = floor((binMax - binMin) / 2.0 + binMin).toInt()
            }
            binMax = binMid
            val start = maxOf(1, startIndex - binMax + 1)
            val finish = minOf(startIndex + binMax, n) + pattern
                .length
            // The slot past finish is seeded with the low i bits set, letting a match begin with
            // up to i errors.
            val bitArr = IntArray(finish + 2).apply {
                this[finish + 1] = (1 shl i) - 1
            }
            for (j in finish downTo start) {
                val currentLocation = j - 1
                val charMatch = t.getOrNull(currentLocation)?.let { pattern.alphabet[it] } ?: 0
                if (charMatch != 0) {
                    indices[currentLocation] = 1
                }
                bitArr[j] = (bitArr[j + 1] shl 1 or 1) and charMatch
                if (i != 0) {
                    // Folds in the previous error level's states, shifted and unshifted, so one
                    // more substitution, insertion or deletion is tolerated.
                    bitArr[j] =
                        bitArr[j] or (lastBitArr[j + 1] or lastBitArr[j] shl 1 or 1) or
                        lastBitArr[j + 1]
                }
                // The mask's top bit means the whole pattern has matched here with at most i
                // errors.
                if ((bitArr[j] and pattern.mask) != 0) {
                    val candidate = distance(
                        pattern.text,
                        i,
                        startIndex,
                        currentLocation,
                        limit
                    )
                    if (candidate <= bestDistance) {
                        score = candidate
                        bestDistance = score
                        bestLocation = currentLocation
                        // Positions further left only move away from startIndex, so none can score
                        // better.
                        if (bestLocation <= startIndex) break
                        binMin = maxOf(1, 2 * startIndex - bestLocation)
                    }
                }
            }
            if (start <= finish) {
                // If even i + 1 errors at startIndex exceed the best score, higher error levels
                // cannot improve it.
                if (distance(pattern.text, i + 1, startIndex, startIndex, limit) > bestDistance) break
                lastBitArr = bitArr
            }
        }
        return if (score != 1.0) FuzzyResult(score, indices.toRanges()) else null
    }

    class FuzzyResult(
        val score: Double,
        val ranges: Array<IntRange>,
    )

    /**
     * Each alphabet entry has the bits of that character's positions; mask is the highest pattern
     * bit.
     */
    data class Pattern(val text: String, val length: Int, val mask: Int, val alphabet: Map<Char, Int>)

    private fun createPattern(pattern: String): Pattern? {
        val pat = if (caseSensitive) pattern else pattern.lowercase(Locale.getDefault())
        val patternLength = pat.length
        if (patternLength == 0) return null

        // Initialise the alphabet.
        return Pattern(
            pat,
            patternLength,
            1 shl (patternLength - 1),
            buildAlphabet(pat)
        )
    }

    private fun buildAlphabet(string: String): Map<Char, Int> {
        val m = string.length
        val alphabet = mutableMapOf<Char, Int>()
        for (aS in 0 until m) {
            alphabet[string[aS]] = 0
        }
        for (i in 0 until m) {
            // Position i sets bit m - i - 1, so for "aba" the map is a = 5 (bits 2 and 0) and b =
            // 2.
            alphabet[string[i]] = alphabet[string[i]]!! or (1 shl (m - i - 1))
        }
        return alphabet
    }

    /**
     * Score is the error fraction plus the offset scaled by dist: pattern "abc", i = 1, offset 10,
     * dist 100 gives 1/3 + 0.1 ≈ 0.43.
     */
    private fun distance(pattern: String, i: Int, pL: Int, cL: Int, dist: Int): Double {
        val n = i.toDouble() / pattern.length
        val d = Math.abs(pL - cL)
        return if (dist == 0) {
            // Dodge divide by zero error.
            if (d != 0) 1.0 else n
        } else n + d.toDouble() / dist
    }

    /**
     * Turns 0/1 flags into inclusive runs of ones: [0, 1, 1, 0, 1] becomes 1..2 and 4..4, the
     * trailing run closed after the loop.
     */
    private fun IntArray.toRanges(): Array<IntRange> {
        var result = emptyArray<IntRange>()
        var prevValue = 0
        var lastRangesStart = -1
        forEach {
            val index = prevValue++
            if (it == 1 && lastRangesStart == -1) lastRangesStart = index
            else if (it == 0 && lastRangesStart != -1) {
                result += IntRange(lastRangesStart, index - 1)
                lastRangesStart = -1
            }
        }
        return if (lastOrNull() == 1) result + IntRange(lastRangesStart, size - 1) else result
    }
}
