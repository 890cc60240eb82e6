package ru.fentatix.vavilon.ui

import androidx.compose.ui.graphics.Color

/**
 * App color palette.
 */
object VavilonColors {
    /**
     * Values are packed 0xAARRGGBB; the leading FF makes every color fully opaque.
     */
    val Coal = Color(0xFF0C0A18)
    val Indigo = Color(0xFF14122B)
    val IndigoLight = Color(0xFF1F1B3D)
    val IndigoEdge = Color(0xFF2E2A52)
    val Amber = Color(0xFFF0B542)
    val AmberSoft = Color(0xFFC8A24A)
    val Lavender = Color(0xFF8A7BC8)
    val Parchment = Color(0xFFE8DFC8)
    val ParchmentDim = Color(0xFF9A92B8)
    val Error = Color(0xFFD26A5C)
}
