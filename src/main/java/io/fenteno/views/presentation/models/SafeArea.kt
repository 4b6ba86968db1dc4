package io.fenteno.views.presentation.models

import androidx.annotation.IntDef

/**
 * Values act as bit flags checked with contains. Retention SOURCE means only lint sees them.
 */
@IntDef(SAFE_AREA_NONE, SAFE_AREA_TOP, SAFE_AREA_BOTTOM, SAFE_AREA_BOTH)
@Retention(AnnotationRetention.SOURCE)
annotation class SafeArea
