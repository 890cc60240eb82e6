/*
 * Draws a full-width indigo strip 56dp high. Centered in it are two small labels: the localized
 * R.string.ad text taken from LocalStrings, and the literal text "{VAVILON_BANNER}". The caller's
 * modifier comes before the fixed width, height and background.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.fentatix.vavilon.R

/**
 * Место под рекламный баннер: полоса высотой 56dp с подписью и плейсхолдером.
 * При [hidden]`=true` ничего не показывает.
 */
@Composable
fun BannerSlot(modifier: Modifier = Modifier, hidden: Boolean = false) {
    // Returns before any layout is composed, so a hidden banner takes up no space.
    if (hidden) return
    val strings = LocalStrings.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(VavilonColors.indigo),
        contentAlignment = Alignment.Center,
    ) {
        // The Column is sized to its two texts and centered by the Box; Arrangement.Top only
        // stacks them.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = strings.get(R.string.ad),
                color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
            )
            // This is a literal, not a resource, so it reads the same in every interface language.
            Text(
                text = "{VAVILON_BANNER}",
                color = VavilonColors.lavender,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
            )
        }
    }
}
