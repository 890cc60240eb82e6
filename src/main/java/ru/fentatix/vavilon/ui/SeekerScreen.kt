package ru.fentatix.vavilon.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontStyle
import java.math.BigInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.BabelSearch
import ru.fentatix.vavilon.core.BookSearch
import ru.fentatix.vavilon.core.HexAddress

/**
 * Offers three ways to reach a place: scan the current hall for text, locate text with BABEL, or
 * type an address. All navigation is left to the callbacks.
 */
@Composable
fun SeekerScreen(
    hall: HexAddress,
    babelQueryIn: String = "",
    onHallChanged: (HexAddress) -> Unit,
    onOpenBook: (HexAddress) -> Unit,
    onHitsChanged: (List<HexAddress>, String) -> Unit = { _, _ -> },
    onBabelOpen: (HexAddress, String, Int, BigInteger) -> Unit = { _, _, _, _ -> },
    onBabelQueryChanged: (String) -> Unit = {},
    onExitHome: () -> Unit = {},
) {
    val strings = LocalStrings.current
    var query by remember { mutableStateOf("") }
    var running by remember { mutableStateOf(false) }
    var checked by remember { mutableStateOf(0) }
    var finished by remember { mutableStateOf(false) }
    var hits by remember { mutableStateOf(listOf<BookSearch.Hit>()) }
    var scanJob by remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()

    // адреса находок и нормализованный запрос уходят наверх
    LaunchedEffect(hits) {
        // A query that normalize rejects is sent upward as an empty string.
        val norm = BookSearch.normalize(query)
        onHitsChanged(hits.map { it.address }, norm ?: "")
    }

    // После завершения скана (с находками) — сразу переходим на первую страницу
    LaunchedEffect(finished, running, hits) {
        // Fires only after a scan runs to completion with at least one hit. A scan stopped by the
        // button leaves finished false, so it never auto-opens.
        if (finished && !running && hits.isNotEmpty()) onOpenBook(hits.first().address)
    }

    // адрес зала сменился — поиск в старом зале неактуален
    LaunchedEffect(hall) {
        // Also runs on first composition, so entering the screen always clears the results and
        // sends an empty hit list upward.
        scanJob?.cancel(); scanJob = null
        running = false; hits = emptyList(); finished = false; checked = 0
        onHitsChanged(emptyList(), "")
    }

    // начальный запрос BABEL приходит снаружи
    var babelQuery by remember { mutableStateOf(babelQueryIn) }  // запрос BABEL (вкладка поиска)
    var babelCursor by remember { mutableStateOf(BigInteger.ZERO) }   // куда открыть ("переставить курсор")
    var babelPage by remember { mutableStateOf<BabelSearch.BabelPage?>(null) }  // снимок страницы — показать на вкладке поиска
    var babelError by remember { mutableStateOf(false) }
    var floor by remember { mutableStateOf("") }
    var wall by remember { mutableStateOf("") }
    var cell by remember { mutableStateOf("") }
    var row by remember { mutableStateOf("") }
    var book by remember { mutableStateOf("") }
    var page by remember { mutableStateOf("") }

    // живая валидация адреса — Go-кнопка неактивна, пока адрес неполон или битый
    val fQ = floor.toBigIntegerOrNull()
    val wQ = wall.toIntOrNull()
    val cQ = cell.toIntOrNull()
    val bkQ = book.toIntOrNull()
    val pQ = page.toIntOrNull()
    // Only the first character after trimming counts, lowercased: "B" gives 'b', and "bc" is
    // accepted as 'b'. A blank-only entry gives null and fails rowOk.
    val rQ = row.trim().lowercase().firstOrNull()
    // Floor has no upper bound but must be positive: "025" reads as 25, while "0" and "-3" fail.
    val floorOk = floor.isNotEmpty() && fQ != null && fQ.signum() > 0
    val wallOk = wall.isNotEmpty() && wQ != null && wQ in HexAddress.WALLS
    val cellOk = cell.isNotEmpty() && cQ != null && cQ in HexAddress.CELLS
    // Row, book and page may be left empty. An empty row later defaults to 'a'.
    val rowOk = row.isEmpty() || (rQ != null && rQ in 'a'..'f')
    val bookOk = book.isEmpty() || (bkQ != null && bkQ in HexAddress.BOOKS)
    val pageOk = page.isEmpty() || (pQ != null && pQ in HexAddress.PAGES)
    // A page without a book blocks Go even when every field is in range.
    val pageNeedsBook = page.isNotEmpty() && book.isEmpty()
    val goValid = floorOk && wallOk && cellOk && rowOk && bookOk && pageOk && !pageNeedsBook

    Box(
        Modifier
            .fillMaxSize()
            .background(VavilonColors.coal),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onExitHome) { Text(strings.get(R.string.seek_back)) }
            }
            Text(strings.get(R.string.seek_title), color = VavilonColors.amber, style = MaterialTheme.typography.displayMedium)
            Text(
                strings.fmt(R.string.seek_hall_info, hall.hallString(), hall.floorShort()),
                color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelMedium,
            )

            Spacer(Modifier.height(14.dp))
            SectionTitle(strings.get(R.string.hall_scan))
            Text(
                strings.get(R.string.hall_scan_hint),
                color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(6.dp))
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(strings.get(R.string.hall_scan_label)) },
                placeholder = { Text(strings.get(R.string.hall_scan_placeholder)) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = VavilonColors.amber,
                    unfocusedBorderColor = VavilonColors.indigoEdge,
                    cursorColor = VavilonColors.amber,
                ),
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Button(
                    onClick = {
                        if (running) {
                            scanJob?.cancel()
                            scanJob = null
                            running = false
                        } else {
                            // A query that normalize rejects does nothing: no state changes and no
                            // scan starts.
                            val q = BookSearch.normalize(query)
                            if (q != null) {
                                // Results are cleared and running is set before launching, so the
                                // button flips to Stop at once and old hits never mix with new
                                // ones.
                                hits = emptyList(); checked = 0; finished = false; running = true
                                scanJob = scope.launch {
                                    // The callback reports the running count and, when non-null,
                                    // one new hit. Hits are appended, so the list keeps scan
                                    // order.
                                    BookSearch.scanHall(hall, q) { done, found ->
                                        checked = done
                                        if (found != null) hits = hits + found
                                    }
                                    // Reached only when scanHall returns. A stop from the button
                                    // sets running itself and leaves finished false.
                                    running = false
                                    finished = true
                                }
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (running) VavilonColors.error else VavilonColors.amber,
                        contentColor = VavilonColors.coal,
                    ),
                ) { Text(if (running) strings.get(R.string.scan_stop) else strings.get(R.string.scan_start)) }
            }

            Spacer(Modifier.height(18.dp))
            SectionTitle(strings.get(R.string.babel_title))
            Text(
                strings.get(R.string.babel_hint),
                color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(6.dp))
            // Every edit restarts the BABEL search: the error, shown page and cursor are reset,
            // and the parent gets the new text.
            OutlinedTextField(
                value = babelQuery,
                onValueChange = {
                    onBabelQueryChanged(it)
                    babelQuery = it
                    babelError = false
                    babelPage = null
                    babelCursor = BigInteger.ZERO
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(strings.get(R.string.babel_label)) },
                isError = babelError,
                placeholder = { Text(strings.get(R.string.babel_placeholder)) },
                supportingText = {
                    Text(if (babelError) strings.get(R.string.babel_not_found) else strings.fmt(R.string.babel_counter, babelQuery.length))
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = VavilonColors.amber,
                    unfocusedBorderColor = VavilonColors.indigoEdge,
                    cursorColor = VavilonColors.amber,
                ),
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Opens the match at the current cursor, which is zero after any edit. A null
                // result marks the field as an error instead of navigating.
                Button(
                    onClick = {
                        val found = BabelSearch.locate(babelQuery, babelCursor)
                        babelError = found == null
                        babelPage = found
                        if (found != null) onBabelOpen(found.address, babelQuery, found.page, babelCursor)
                    },
                    enabled = babelQuery.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = VavilonColors.amber, contentColor = VavilonColors.coal),
                ) { Text(strings.get(R.string.babel_open)) }
                if (babelQuery.isNotBlank()) {
                    // Next increments before locating, so its first press after an edit asks for
                    // cursor 1.
                    Button(
                        onClick = {
                            // следующий вариант: курсор сдвигается на одну позицию
                            babelCursor = babelCursor.add(BigInteger.ONE)
                            val found = BabelSearch.locate(babelQuery, babelCursor)
                            babelError = found == null
                            babelPage = found
                            if (found != null) onBabelOpen(found.address, babelQuery, found.page, babelCursor)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = VavilonColors.indigoLight, contentColor = VavilonColors.lavender),
                    ) { Text(strings.get(R.string.babel_next)) }
                }
            }

            Spacer(Modifier.height(18.dp))
            SectionTitle(strings.get(R.string.go_to_address))
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                AddressField(floor, { floor = it }, strings.get(R.string.field_floor), "025", !floorOk && floor.isNotEmpty(), Modifier.weight(1.4f))
                Text("–", color = VavilonColors.lavender, style = MaterialTheme.typography.titleMedium)
                AddressField(wall, { wall = it }, strings.get(R.string.field_wall), "1..6", wall.isNotEmpty() && !wallOk, Modifier.weight(1f))
                Text("–", color = VavilonColors.lavender, style = MaterialTheme.typography.titleMedium)
                AddressField(cell, { cell = it }, strings.get(R.string.field_cell), "01", cell.isNotEmpty() && !cellOk, Modifier.weight(1.1f))
                AddressField(row, { row = it }, strings.get(R.string.field_row), "a..f", !rowOk, Modifier.weight(1f))
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                AddressField(book, { book = it }, strings.get(R.string.field_book), "118", book.isNotEmpty() && !bookOk, Modifier.weight(1f))
                AddressField(page, { page = it }, strings.get(R.string.field_page), "50", page.isNotEmpty() && !pageOk, Modifier.weight(1f))
            }
            // Only the first failing check is shown, in this order. Book and page range errors are
            // marked on their own fields only.
            val addressError = when {
                pageNeedsBook -> strings.get(R.string.err_page_needs_book)
                !floorOk && floor.isNotEmpty() -> strings.get(R.string.err_floor)
                !wallOk && wall.isNotEmpty() -> strings.get(R.string.err_wall)
                !cellOk && cell.isNotEmpty() -> strings.get(R.string.err_cell)
                !rowOk -> strings.get(R.string.err_row)
                else -> strings.get(R.string.go_hint)
            }
            Text(
                addressError,
                color = if (pageNeedsBook) VavilonColors.error else VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Button(
                    onClick = {
                        if (goValid && fQ != null && wQ != null && cQ != null) {
                            val target = HexAddress(fQ, wQ, cQ, rQ ?: 'a', bkQ, pQ)
                            // Without a book the target is a hall and replaces the current one.
                            // With a book it opens that book, and page stays null when empty.
                            if (book.isEmpty()) onHallChanged(target) else onOpenBook(target)
                        }
                    },
                    enabled = goValid,
                    colors = ButtonDefaults.buttonColors(containerColor = VavilonColors.amber, contentColor = VavilonColors.coal),
                ) { Text(strings.get(R.string.go)) }
                // Changing the hall to ORIGIN triggers the hall effect above, which stops any scan
                // and clears the hits. If the hall is already ORIGIN, the key does not change and
                // the results stay.
                Button(
                    onClick = {
                        onHallChanged(HexAddress.ORIGIN)
                        floor = ""; wall = ""; cell = ""; row = ""; book = ""; page = ""
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = VavilonColors.indigoLight, contentColor = VavilonColors.lavender),
                ) {
                    Text(strings.get(R.string.go_reset))
                }
            }

            Spacer(Modifier.height(22.dp))
            SectionTitle(strings.get(R.string.results))
            Spacer(Modifier.height(6.dp))
            // A manually stopped scan leaves both flags false, so the bar and counter disappear
            // while its hits stay listed.
            if (running || finished) {
                LinearProgressIndicator(
                    progress = { checked / 65600f },
                    modifier = Modifier.fillMaxWidth(),
                    color = VavilonColors.amber,
                    trackColor = VavilonColors.indigoLight,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    if (running) strings.fmt(R.string.scan_progress, checked, 65600, hits.size)
                    else strings.fmt(R.string.scan_done, checked, hits.size),
                    color = VavilonColors.parchmentDim,
                    style = MaterialTheme.typography.labelSmall,
                )
                Spacer(Modifier.height(8.dp))
            }
            if (hits.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only the first 25 hits get cards. The full list still goes upward through
                    // onHitsChanged.
                    hits.take(25).forEach { h ->
                        Card(
                            onClick = { onOpenBook(h.address) },
                            colors = CardDefaults.cardColors(containerColor = VavilonColors.indigoLight),
                            shape = RoundedCornerShape(10.dp),
                        ) { Text(h.address.hallString(), Modifier.padding(12.dp), color = VavilonColors.amber) }
                    }
                }
            } else if (finished && !running) {
                Text(strings.get(R.string.scan_nothing), color = VavilonColors.parchmentDim, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(4.dp))
                // Moves the scan query into the BABEL field with fresh state. Unlike typing, this
                // does not call onBabelQueryChanged.
                TextButton(onClick = {
                    babelQuery = query
                    babelError = false
                    babelPage = null
                    babelCursor = BigInteger.ZERO
                }) { Text(strings.fmt(R.string.scan_in_babel, query)) }
            }
            // The card reopens the snapshot's own query and page with the cursor as it stands now.
            babelPage?.let { bp ->
                Spacer(Modifier.height(10.dp))
                Card(
                    onClick = { onBabelOpen(bp.address, bp.query, bp.page, babelCursor) },
                    colors = CardDefaults.cardColors(containerColor = VavilonColors.indigoLight),
                    shape = RoundedCornerShape(10.dp),
                ) { Text(strings.fmt(R.string.babel_found, bp.address.hallString()), Modifier.padding(12.dp), color = VavilonColors.amber) }
            }
            // The placeholder appears only when there is no scan state, no hit and no BABEL result
            // to show.
            if (hits.isEmpty() && !running && !finished && babelPage == null)
                Text(strings.get(R.string.seek_empty), color = VavilonColors.parchmentDim, fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(16.dp))
            BannerSlot()
            Spacer(Modifier.height(12.dp))
        }
    }
}
