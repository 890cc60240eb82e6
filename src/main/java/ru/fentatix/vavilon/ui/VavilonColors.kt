/*
 * Defines the app's fixed colors as Compose Color constants in one singleton, so every caller
 * reads the same values.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.ui.graphics.Color

/**
 * App color palette.
 */
object VavilonColors {
    /**
     * Each value is written as 0xAARRGGBB, so the leading FF makes each of these colors fully
     * opaque.
     */
    val coal = Color(0xFF0C0A18)
    val indigo = Color(0xFF14122B)
    val indigoLight = Color(0xFF1F1B3D)
    val indigoEdge = Color(0xFF2E2A52)
    val amber = Color(0xFFF0B542)
    val amberSoft = Color(0xFFC8A24A)
    val lavender = Color(0xFF8A7BC8)
    val parchment = Color(0xFFE8DFC8)
    val parchmentDim = Color(0xFF9A92B8)
    val error = Color(0xFFD26A5C)
}
