/*
 * Draws the home screen: a dimmed full-screen table illustration, a settings button, four tappable
 * labels placed at fractional positions over the illustration, and a scrolling bottom panel that
 * lists findings and bookmarks. The caller supplies both lists and every callback. The only state
 * kept here is a remembered date formatter and the panel's scroll position. Tapping a label or the
 * settings button calls its own callback, while tapping any finding or bookmark card passes that
 * entry's address to onOpenAddress. Children of the outer Box stack in declaration order, so later
 * ones draw above earlier ones.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.data.BookmarkEntity
import ru.fentatix.vavilon.data.FindingEntity

/**
 * The lists are read on each recomposition, and every navigation leaves through one of the six
 * callbacks, so changing what a tap does means changing the caller, not this function.
 */
@Composable
fun HomeScreen(
    findings: List<FindingEntity>,
    bookmarks: List<BookmarkEntity>,
    onRead: () -> Unit,
    onSeek: () -> Unit,
    onWalk: () -> Unit,
    onCatalog: () -> Unit,
    onSettings: () -> Unit,
    onOpenAddress: (String) -> Unit,
) {
    // Every visible label text goes through this strings object rather than plain resource lookup.
    val strings = LocalStrings.current
    // remember keeps one formatter instance across recompositions. Its pattern is fixed to
    // day.month.year with a Russian locale, whatever language the strings object serves.
    val fmt = remember { SimpleDateFormat("dd.MM.yyyy", Locale("ru")) }

    // The children draw in this order: illustration, darkening gradient, settings button, the four
    // chips, then the bottom panel. Wherever the panel overlaps a chip, the panel draws above it.
    Box(Modifier.fillMaxSize().background(VavilonColors.coal)) {
        // Иллюстрация стола — на всё пространство, но цвета чуть приглушены.
        Image(
            painter = painterResource(R.drawable.bg_home_stol),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            colorFilter = ColorFilter.colorMatrix(ColorMatrix(floatArrayOf(
                0.8f,0f,0f,0f,0f, 0f,0.8f,0f,0f,0f, 0f,0f,0.8f,0f,0f, 0f,0f,0f,1f,0f
            ))),
        )
        // Лёгкий вертикальный градиент, чтобы хэдер и низ лежали на тёмном фоне.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to VavilonColors.coal.copy(alpha = 0.2f),
                    0.5f to Color.Transparent,
                    1f to VavilonColors.coal.copy(alpha = 0.55f),
                )
            )
        )

        // Кнопка настроек — реальный клик поверх иллюстрации (справа вверху).
        Text(
            strings.get(R.string.settings),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 16.dp, end = 16.dp)
                .background(Color(0xCC14122B), RoundedCornerShape(10.dp))
                .clickable(onClick = onSettings)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            color = VavilonColors.lavender,
            style = MaterialTheme.typography.labelLarge,
        )

        // «Кнопки-надписи» на столе, в относительных координатах поверх bg_home_stol.
        Chip(strings.get(R.string.read), 0.63f, 0.52f, onRead)
        // The two numbers are fractions of the screen width and height for the label's top-left
        // corner, not its centre. Here the label starts 40% across and halfway down.
        Chip(strings.get(R.string.seek), 0.40f, 0.50f, onSeek)
        Chip(strings.get(R.string.explore), 0.34f, 0.40f, onWalk)
        // This chip shares its 0.40 height with the one above. For example, on a 360dp-wide screen
        // its left edge lands at 0.78 × 360 = 280.8dp.
        Chip(strings.get(R.string.catalog), 0.78f, 0.40f, onCatalog)

        // Панели внизу, прокручиваются.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.25f to VavilonColors.coal.copy(alpha = 0.90f),
                        1f to VavilonColors.coal,
                    )
                )
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
        // The panel's first section lists findings; the second section below lists bookmarks.
        Text(strings.get(R.string.my_findings), color = VavilonColors.amberSoft,
            style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        // An empty list shows one italic placeholder line instead of any cards.
        if (findings.isEmpty()) {
            Text(strings.get(R.string.findings_empty), color = VavilonColors.parchmentDim,
                fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodyMedium)
        } else {
            // These are plain forEach calls inside a verticalScroll Column, not a lazy list. All
            // cards are composed at once, including those scrolled out of view.
            findings.forEach { f ->
                Card(
                    onClick = { onOpenAddress(f.address) },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (f.isMeaning) VavilonColors.indigoLight else VavilonColors.indigo,
                    ),
                    shape = RoundedCornerShape(10.dp),
                ) {
                    // Findings with isMeaning set get a lighter container colour and an extra
                    // badge line above the preview.
                    Column(Modifier.fillMaxWidth().padding(10.dp)) {
                        if (f.isMeaning) {
                            Text(strings.get(R.string.meaning_badge), color = VavilonColors.amber,
                                style = MaterialTheme.typography.labelSmall)
                            Spacer(Modifier.height(2.dp))
                        }
                        // The preview is capped at two lines and ends with an ellipsis when
                        // longer.
                        Text(f.preview, color = VavilonColors.parchment, maxLines = 2,
                            overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(4.dp))
                        Row {
                            // weight(1f) gives the address whatever width the date leaves over.
                            // The date keeps its full width, and a long address is cut to one
                            // ellipsized line.
                            Text(f.address, modifier = Modifier.weight(1f),
                                color = VavilonColors.amberSoft, maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.labelMedium)
                            // Date(long) treats createdAt as milliseconds since the epoch. The
                            // formatter renders it in the device's default time zone.
                            Text(fmt.format(Date(f.createdAt)), color = VavilonColors.parchmentDim,
                                style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(14.dp))
        Text(strings.get(R.string.bookmarks), color = VavilonColors.amberSoft,
            style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        // The bookmark section mirrors the findings layout, with its own empty-state text.
        if (bookmarks.isEmpty()) {
            Text(strings.get(R.string.bookmarks_empty), color = VavilonColors.parchmentDim,
                fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodyMedium)
        } else {
            // Unlike findings, bookmark cards have no badge and always use the plain indigo
            // colour.
            bookmarks.forEach { b ->
                Card(
                    onClick = { onOpenAddress(b.address) },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                    colors = CardDefaults.cardColors(containerColor = VavilonColors.indigo),
                    shape = RoundedCornerShape(10.dp),
                ) {
                    Column(Modifier.fillMaxWidth().padding(10.dp)) {
                        Text(b.preview, color = VavilonColors.parchment, maxLines = 2,
                            overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(4.dp))
                        Row {
                            Text(b.address, modifier = Modifier.weight(1f),
                                color = VavilonColors.amberSoft, maxLines = 1,
                                overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
                            // Same date rendering as for findings: epoch milliseconds through the
                            // shared remembered formatter.
                            Text(fmt.format(Date(b.createdAt)), color = VavilonColors.parchmentDim,
                                style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }

        // The footer sits inside the scrolling Column, so it is only seen after scrolling past
        // both lists.
        Spacer(Modifier.height(20.dp))
            Text(
                strings.get(R.string.home_footer), color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            )
        }
    }
}

/** «Кнопка-надпись» на столе: позиция задаётся долями ширины/высоты. */
@Composable
private fun Chip(label: String, fx: Float, fy: Float, onClick: () -> Unit) {
    // Each chip fills the whole parent Box, so maxWidth and maxHeight here are the full screen
    // size. Each chip's fractions are therefore relative to the screen, not to the other chips.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Dp times Float yields Dp; for example, a 400dp width with fx 0.63 gives x = 252dp.
        val x = maxWidth * fx
        val y = maxHeight * fy
        // The offset is measured from the top-left corner because of TopStart alignment.
        // Background and clickable come before padding, so the tinted rounded shape and the tap
        // area both include the padding around the text.
        Text(
            label,
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(x = x, y = y)
                .background(Color(0xB314122B), RoundedCornerShape(12.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            color = VavilonColors.amber,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
