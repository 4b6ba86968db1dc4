@file:JvmName("SafeAreaKt")

package io.fenteno.views.presentation.models

import androidx.annotation.IntDef

const val SAFE_AREA_NONE = 0
const val SAFE_AREA_TOP = 1
const val SAFE_AREA_BOTTOM = 2
/**
 * BOTH equals TOP or BOTTOM (1 or 2 = 3), so BOTH contains TOP gives true.
 */
const val SAFE_AREA_BOTH = 3

// True when every bit of flag is set in this safe area value
internal infix fun @receiver:SafeArea Int.contains(@SafeArea flag: Int): Boolean = this and flag == flag

/**
 * Values act as bit flags checked with contains. Retention SOURCE means only lint sees them.
 */
@IntDef(SAFE_AREA_NONE, SAFE_AREA_TOP, SAFE_AREA_BOTTOM, SAFE_AREA_BOTH)
@Retention(AnnotationRetention.SOURCE)
annotation class SafeArea
