/*
 * Shows one page of a library book at a given address and lets the user move between pages, save
 * or bookmark the page, share it and copy its address. BookScreen keeps the current page in state
 * and builds a page address from it. That address picks the page text: a meaning page if one
 * exists, otherwise generated lines. The same address keys the highlight of a search insert or
 * query, the stored save and bookmark flags read through the dao, and the share and copy actions.
 * ActionChip draws the shared button style for those actions.
 */
package ru.fentatix.vavilon.ui

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkAdded
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.BabelLatin
import ru.fentatix.vavilon.core.BabelSearch
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.core.MeaningPages
import ru.fentatix.vavilon.core.TextGen
import ru.fentatix.vavilon.data.LibraryDao
import ru.fentatix.vavilon.sound.AudioEngine

/** Экран раскрытой книги: текст страницы + навигация + сохранение/закладка. */
@Composable
fun BookScreen(
    address: HexAddress,
    dao: LibraryDao,
    nextHit: HexAddress? = null,  // следующий найденный адрес
    babelNext: Boolean = false,   // следующая страница поиска Вавилона
    onNextHit: () -> Unit = {},
    highlightQuery: String? = null, // выделить этот запрос в тексте
    babelInsert: String? = null,     // точный инсёрт поиска для выделения
    babelOffset: Int = -1,           // его индекс в странице
    onBack: () -> Unit,
) {
    val strings = LocalStrings.current
    val ctx = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // Keyed on address, so opening another address resets the page; an address with no page starts
    // at 1.
    var page by remember(address) { mutableStateOf(address.page ?: 1) }
    // The MutableState object itself is kept, not just its value, because toggleFinding receives
    // it and can write the new flag from inside the coroutine; the delegate below only reads and
    // writes the same state.
    val savedState = remember(address) { mutableStateOf(false) }
    var saved by savedState
    val bookmarkedState = remember(address) { mutableStateOf(false) }
    var bookmarked by bookmarkedState
    // Keyed only on address, so the chime plays at most once per opened address, even if the user
    // pages onto another meaning page within it.
    var chimedMeaning by remember(address) { mutableStateOf(false) }
    // Every lookup, dao call and action below uses this page-specific copy rather than the
    // incoming address.
    val cur = address.copy(page = page)
    val lang = strings.language

    // Страница-смысл, если есть, перекрывает любую генерацию.
    val meaning = remember(cur, lang) { MeaningPages.find(cur, lang) }
    // Sources are tried in order: meaning page, syllabic noise, Latin Babel pages, then
    // BabelSearch. For example, a Latin language on a floor below BabelLatin.FLOOR_BABEL_BASE
    // falls through to BabelSearch.
    val textLines = remember(cur, lang) {
        when {
            meaning != null -> meaning.text.split('\n')
            cur.isSyllabic -> TextGen.noisePage(cur, lang)
            lang.isLatin && cur.floor >= BabelLatin.FLOOR_BABEL_BASE -> BabelLatin.pageLines(cur)
            else -> BabelSearch.pageLines(cur)
        }
    }
    // Совпадение проверяется по тексту страницы: инсёрт подсвечивается,
    // только если он реально стоит на своём месте.
    val babelHit = remember(cur, babelInsert, babelOffset) {
        // Each check guards the substring call: the offset must be non-negative and the insert
        // must fit inside the joined page. For example, offset 30 and a 3-character insert need at
        // least 33 joined characters, or the result is false with no exception.
        babelInsert != null &&
            babelOffset >= 0 &&
            babelOffset + babelInsert.length <= textLines.joinToString("").length &&
            textLines.joinToString("").substring(babelOffset, babelOffset + babelInsert.length) == babelInsert
    }

    // The flag is set before chiming so that the recomposition this write triggers does not play
    // the sound again.
    if (meaning != null && !chimedMeaning) {
        chimedMeaning = true
        AudioEngine.chime()
    }
    // Re-runs on every page change, so the save and bookmark labels reflect the stored state of
    // the page now shown, looked up by its full address string.
    LaunchedEffect(address, page) {
        saved = dao.isFinding(cur.fullString())
        bookmarked = dao.isBookmark(cur.fullString())
    }

    // Children are drawn in order: background image, dark gradient, then the content column on
    // top.
    Box(
        Modifier
            .fillMaxSize()
            .background(VavilonColors.coal),
        contentAlignment = Alignment.TopStart,
    ) {
        // Background: book page as atmosphere
        Image(
            painter = painterResource(R.drawable.bg_page),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Dark overlay for reading comfort
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to VavilonColors.coal.copy(alpha = 0.9f),
                    0.25f to VavilonColors.coal.copy(alpha = 0.86f),
                    1f to VavilonColors.coal.copy(alpha = 0.94f),
                )
            )
        )

        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // --- Верхняя панель: назад + навигация страниц ----------------
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The back button also carries an arrow icon, so a leading "← " in the label text
                // is stripped to avoid showing two arrows.
                TextButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(18.dp), tint = VavilonColors.lavender)
                    Spacer(Modifier.width(4.dp))
                    Text(strings.get(R.string.back_hall).removePrefix("← "), color = VavilonColors.lavender)
                }
                // The weighted spacer pushes the next-hit button and the page label to the right
                // end of the row.
                Spacer(Modifier.weight(1f))
                // следующее совпадение
                TextButton(
                    onClick = onNextHit,
                    enabled = nextHit != null || babelNext,
                ) {
                    // The colour follows the same condition as enabled, so a disabled button also
                    // looks dimmed.
                    Text(
                        strings.get(R.string.next),
                        color = if (nextHit != null || babelNext) VavilonColors.amber else VavilonColors.parchmentDim,
                    )
                }
                // Uses the page state, not address.page, so it tracks paging.
                Text(
                    strings.fmt(R.string.page_of, page),
                    color = VavilonColors.amberSoft,
                    style = MaterialTheme.typography.labelMedium,
                )
            }

            // Заголовок адреса; длинный этаж сокращается до первых и последних цифр
            // Floors up to 10 digits use fullString as is. Longer ones keep the first and last two
            // digits: floor 123456789012 with wall 3 and cell 7 gives "12…12-3-07". Row 'a' is
            // omitted.
            val addrText = if (cur.floor.toString().length <= 10) cur.fullString() else buildString {
                // Only floors longer than 10 digits reach this abbreviated form; shorter ones use
                // the full address string.
                append(cur.floor.toString().take(2)); append("…"); append(cur.floor.toString().takeLast(2))
                append('-').append(cur.wall); append('-').append(cur.cell.toString().padStart(2, '0'))
                if (cur.row != 'a') append(cur.row)
                cur.book?.let { append(" · кн.").append(it) }
                // cur.page always comes from the non-null page state, so the page segment is
                // always appended here; the book segment appears only when the address has one.
                cur.page?.let { append(" · стр.").append(it) }
            }
            Text(
                addrText,
                modifier = Modifier.fillMaxWidth(),
                color = VavilonColors.amber,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelLarge,
            )
            // The author line appears only for meaning pages.
            if (meaning != null) {
                Text(
                    strings.fmt(R.string.meaning_line, meaning.author),
                    modifier = Modifier.fillMaxWidth(),
                    color = VavilonColors.amberSoft, textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.height(10.dp))
            // --- Текст страницы (прокручиваемый) ---
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Подсвечиваем инсёрт поиска, если он реально стоит на странице,
                // иначе — все вхождения запроса.
                textLines.forEachIndexed { lineIndex, line ->
                    val text = buildAnnotatedString {
                        // The raw line is appended first so the style ranges below index into it.
                        append(line)
                        // A verified search insert takes precedence: when babelHit is true the
                        // query highlight is skipped for every line.
                        if (babelHit && babelInsert != null && babelOffset >= 0) {
                            // оффсет считается от начала страницы, а текст разбит
                            // на строки по 32 знака — переводим его в локальный для строки индекс
                            val lineStart = lineIndex * BabelSearch.CHARS_PER_LINE
                            val lineEnd = lineStart + line.length
                            val s = maxOf(babelOffset, lineStart)
                            val e = minOf(babelOffset + babelInsert.length, lineEnd)
                            // s and e are clamped to this line, so e <= s means the insert does
                            // not touch the line.
                            if (e > s) {
                                val style = SpanStyle(
                                    background = VavilonColors.amber,
                                    color = VavilonColors.coal,
                                )
                                addStyle(style, s - lineStart, e - lineStart)
                            }
                        } else if (highlightQuery != null) {
                            // The line and the query both pass through the same
                            // lowercase-then-fold step, so matching ignores case and whatever
                            // BabelLatin.fold normalises.
                            val fold = remember { { s: String -> BabelLatin.fold(s.lowercase()) } }
                            val t = fold(line)
                            val q = fold(highlightQuery)
                            // An empty query would make indexOf return the same position forever,
                            // so it is skipped.
                            if (q.isNotEmpty()) {
                                var from = 0
                                while (true) {
                                    val i = t.indexOf(q, from); if (i < 0) break
                                    addStyle(
                                        SpanStyle(
                                            background = VavilonColors.amber,
                                            color = VavilonColors.coal,
                                        ),
                                        i,
                                        i + q.length,
                                    )
                                    // Advancing past the match makes matches non-overlapping; for
                                    // example, "aa" in "aaaa" is marked at 0 and 2.
                                    from = i + q.length
                                }
                            }
                        }
                    }
                    // Meaning pages are shown in amber, centred and italic; generated pages use
                    // plain left-aligned parchment text.
                    Text(
                        text,
                        modifier = Modifier.fillMaxWidth(),
                        color = if (meaning != null) VavilonColors.amber else VavilonColors.parchment,
                        fontStyle = if (meaning != null) FontStyle.Italic else FontStyle.Normal,
                        textAlign = if (meaning != null) TextAlign.Center else TextAlign.Start,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }

                // Иллюстрация каждые 55 страниц
                if (page % 55 == 0) {
                    // Shown on multiples of 55. Multiples of 110 get the candle image, so page 55
                    // shows bg_page, 110 shows bg_candle and 165 shows bg_page again.
                    Image(
                        painter = painterResource(
                            if (page % 110 == 0) R.drawable.bg_candle else R.drawable.bg_page
                        ),
                        contentDescription = strings.get(R.string.illustration_cd),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp),
                        contentScale = ContentScale.FillWidth,
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            // --- Навигация страниц --------------------------------------
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each button checks its bound both in enabled and in onClick, and plays the
                // rustle only when the page actually changes.
                OutlinedButton(onClick = { if (page > 1) { page--; AudioEngine.rustle() } }, enabled = page > 1) { Text("◀") }
                // Enabled only above page 10, so the result never drops below 1; for example, page
                // 11 goes to 1.
                OutlinedButton(onClick = { if (page > 10) { page -= 10; AudioEngine.rustle() } }, enabled = page > 10) { Text("−10") }
                Text(
                    "$page",
                    modifier = Modifier.weight(1f),
                    color = VavilonColors.amber,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The bound is the fixed 400, not HexAddress.PAGES.last as the single-step button
                // uses.
                OutlinedButton(onClick = { if (page < 400) { page += 10; AudioEngine.rustle() } }, enabled = page < 400) { Text("+10") }
                OutlinedButton(onClick = { if (page < HexAddress.PAGES.last) { page++; AudioEngine.rustle() } }, enabled = page < HexAddress.PAGES.last) { Text("▶") }
            }
            Spacer(Modifier.height(8.dp))

            // --- Действия ------------------------------------------------
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Highlighted on meaning pages. The toggle runs in the screen's coroutine scope
                // with the page lines and meaning, and it updates savedState, which switches the
                // label.
                ActionChip(
                    // «Смысл» выделяем акцентом
                    label = strings.get(if (saved) R.string.saved_findings else R.string.save),
                    onClick = {
                        scope.launch {
                            toggleFinding(dao, cur, textLines, meaning, savedState)
                        }
                    },
                    accent = meaning != null,
                )
                // The label and the icon both follow the bookmarked flag that toggleBookmark
                // writes through bookmarkedState.
                ActionChip(
                    label = strings.get(if (bookmarked) R.string.bookmarked else R.string.bookmark),
                    onClick = {
                        scope.launch { toggleBookmark(dao, cur, textLines, bookmarkedState) }
                    },
                    icon = if (bookmarked) Icons.Filled.BookmarkAdded else Icons.Filled.Bookmark,
                )
                // The shared text is the prefix, the full address on its own line, then at most
                // 140 characters of the first line. The ellipsis is always added, even when the
                // line is shorter or the page is empty.
                ActionChip(
                    label = strings.get(R.string.share),
                    icon = Icons.Filled.Share,
                    onClick = {
                        val text = buildString {
                            append(strings.get(R.string.share_prefix))
                            appendLine(cur.fullString())
                            append((textLines.firstOrNull() ?: "").take(140)).append("…")
                        }
                        val send = Intent(Intent.ACTION_SEND).apply {
                            // Plain text lets any app that accepts ACTION_SEND text appear in the
                            // chooser.
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, text)
                        }
                        ctx.startActivity(Intent.createChooser(send, strings.get(R.string.share_via)))
                    },
                )
            }
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Copies the full address string, not the abbreviated header shown for long
                // floors.
                ActionChip(
                    label = strings.get(R.string.copy_address),
                    icon = Icons.Filled.ContentCopy,
                    onClick = { clipboard.setText(AnnotatedString(cur.fullString())) },
                )
            }

            // The banner is hidden while a meaning page is shown.
            BannerSlot(hidden = meaning != null)
        }
    }
}

/**
 * A rounded Button whose accent flag swaps it to amber with coal text. The optional icon is
 * followed by a small spacer before the label, so chips without an icon have no leading gap.
 */
@Composable
private fun ActionChip(
    label: String,
    accent: Boolean = false,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (accent) VavilonColors.amber else VavilonColors.indigoLight,
            contentColor = if (accent) VavilonColors.coal else VavilonColors.amberSoft,
        ),
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp),
    ) {
        if (icon != null) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp))
        }
        Text(label, style = MaterialTheme.typography.labelMedium)
    }
}
