/*
 * Defines the app's Material 3 look. It pairs a fixed dark color scheme built from VavilonColors
 * with a typography that uses PtSerif for display, headline and larger body text, and PtSans for
 * titles, labels and small body text. VavilonTheme wraps content in MaterialTheme with both, so
 * composables inside read these values through MaterialTheme.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ru.fentatix.vavilon.R

/**
 * Color roles not listed here keep darkColorScheme defaults. Coal text sits on the amber accents
 * and on the error color, and parchment text sits on the coal and indigo surfaces.
 */
private val Scheme = darkColorScheme(
    primary = VavilonColors.amber,
    onPrimary = VavilonColors.coal,
    secondary = VavilonColors.amberSoft,
    onSecondary = VavilonColors.coal,
    tertiary = VavilonColors.lavender,
    background = VavilonColors.coal,
    onBackground = VavilonColors.parchment,
    surface = VavilonColors.indigo,
    onSurface = VavilonColors.parchment,
    surfaceVariant = VavilonColors.indigoLight,
    onSurfaceVariant = VavilonColors.parchmentDim,
    outline = VavilonColors.indigoEdge,
    error = VavilonColors.error,
    onError = VavilonColors.coal,
)

// Подключены как бандлированные шрифты (res/font).
val PtSerif = FontFamily(
    Font(R.font.pt_serif_regular, FontWeight.Normal),
    Font(R.font.pt_serif_bold, FontWeight.Bold),
    Font(R.font.pt_serif_italic, FontWeight.Normal, FontStyle.Italic),
)
/**
 * There is no italic face, so italic PtSans text relies on Compose font synthesis.
 */
val PtSans = FontFamily(
    Font(R.font.pt_sans_regular, FontWeight.Normal),
    Font(R.font.pt_sans_bold, FontWeight.Bold),
)

/**
 * Styles left unset, such as displaySmall, headlineLarge or titleSmall, keep Material defaults.
 * Styles with no fontWeight use the Normal face of their family.
 */
private val VavilonTypography = Typography(
    displayLarge = TextStyle(fontFamily = PtSerif, fontWeight = FontWeight.Bold, fontSize = 34.sp, lineHeight = 42.sp),
    displayMedium = TextStyle(fontFamily = PtSerif, fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 36.sp),
    headlineMedium = TextStyle(fontFamily = PtSerif, fontWeight = FontWeight.Bold, fontSize = 22.sp, lineHeight = 30.sp),
    titleLarge = TextStyle(fontFamily = PtSans, fontWeight = FontWeight.Bold, fontSize = 19.sp, lineHeight = 26.sp),
    titleMedium = TextStyle(fontFamily = PtSans, fontWeight = FontWeight.Bold, fontSize = 16.sp, lineHeight = 22.sp),
    bodyLarge = TextStyle(fontFamily = PtSerif, fontSize = 16.sp, lineHeight = 25.sp),
    bodyMedium = TextStyle(fontFamily = PtSerif, fontSize = 14.sp, lineHeight = 22.sp),
    bodySmall = TextStyle(fontFamily = PtSans, fontSize = 12.sp, lineHeight = 17.sp),
    labelLarge = TextStyle(fontFamily = PtSans, fontWeight = FontWeight.Bold, fontSize = 14.sp, lineHeight = 20.sp),
    labelMedium = TextStyle(fontFamily = PtSans, fontSize = 12.sp, lineHeight = 16.sp),
    labelSmall = TextStyle(fontFamily = PtSans, fontSize = 10.sp, lineHeight = 14.sp),
)

@Composable
fun VavilonTheme(content: @Composable () -> Unit) {
    // Тема всегда тёмная: системная настройка читается, но на схему не влияет.
    isSystemInDarkTheme()
    // Scheme and typography are file-level vals, so every recomposition reuses the same instances.
    MaterialTheme(
        colorScheme = Scheme,
        typography = VavilonTypography,
        content = content,
    )
}
