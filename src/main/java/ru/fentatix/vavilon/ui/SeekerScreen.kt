/*
 * Builds the seek screen for the current hall, which offers three separate tools: a background
 * scan of the hall for typed text, a lookup that finds a page holding typed text, and a form that
 * jumps to a typed address. SeekerScreen remembers every value in MutableState objects and hands
 * those same objects to the top-level helpers below, so click handlers and the composable read and
 * write one shared set of state. A scan is launched on Dispatchers.Default with the progress, hit
 * and running states. A LaunchedEffect keyed on those values reports hits upward and opens the
 * first hit once a scan completes. A hall change cancels the scan and clears its results, and the
 * address fields are parsed again on each recomposition to enable or disable the jump.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import java.math.BigInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.BabelLatin
import ru.fentatix.vavilon.core.BabelSearch
import ru.fentatix.vavilon.core.BookSearch
import ru.fentatix.vavilon.core.HexAddress

/**
 * Hosts all three tools for one hall. babelQueryIn only seeds the lookup field, because its state
 * is remembered without a key, so a later different babelQueryIn is not picked up. onHitsChanged
 * gets the hit addresses with the normalized scan text. onBabelOpen gets a found page's address,
 * inserted text, offset and the cursor used. onHallChanged and onOpenBook receive the targets of
 * the address form, and onOpenBook is also handed to the hit cards and the auto-open.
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
    // Localized strings come from the LocalStrings composition local, so the text follows whatever
    // provider wraps this screen.
    val strings = LocalStrings.current
    // The helpers below take these states themselves; the delegates read and write the same values.
    val queryState = remember { mutableStateOf("") }
    // Read-only here; the field writes through queryState in onScanTextChanged.
    val query by queryState
    val runningState = remember { mutableStateOf(false) }
    var running by runningState
    // Pages checked so far; reset to 0 when a scan starts and shown against
    // BookSearch.PAGES_PER_HALL while running.
    val checkedState = remember { mutableStateOf(0) }
    var checked by checkedState
    // Reset to false when a scan starts and when the hall changes; together with running it picks
    // which result block shows.
    val finishedState = remember { mutableStateOf(false) }
    var finished by finishedState
    // Holds an immutable List, so an update means assigning a new list, which re-keys the
    // reporting effect below.
    val hitsState = remember { mutableStateOf(listOf<BookSearch.Hit>()) }
    var hits by hitsState
    // Kept so that the stop button and a hall change can cancel the running scan coroutine.
    val scanJobState = remember { mutableStateOf<Job?>(null) }
    var scanJob by scanJobState
    // This scope is cancelled when the screen leaves composition, and scans are launched in it, so
    // their jobs are cancelled with it.
    val scope = rememberCoroutineScope()
    // The query the hits were found for; the field may be edited while a scan runs.
    var scannedQuery by remember { mutableStateOf("") }

    // адреса находок и нормализованный запрос уходят наверх
    LaunchedEffect(hits, finished, running) {
        // Runs on every change of hits, finished or running, so each new hit list is sent upward
        // whole. scannedQuery is normalized instead of the live field, so edits made during a scan
        // don't change the text reported with its hits; a null result is sent as an empty string.
        val norm = BookSearch.normalize(scannedQuery)
        onHitsChanged(hits.map { it.address }, norm ?: "")
        // После завершения скана (с находками) — сразу переходим на первую страницу.
        // Fires only after a scan runs to completion with at least one hit, and after the list has
        // gone upward, so the page opens as a hit of it. A scan stopped by the button leaves
        // finished false, so it never auto-opens.
        if (finished && !running && hits.isNotEmpty()) onOpenBook(hits.first().address)
    }

    // адрес зала сменился — поиск в старом зале неактуален
    LaunchedEffect(hall) {
        // Also runs on first composition, so entering the screen clears the scan state and tells
        // the parent there are no hits. The job is cancelled before the states are reset.
        scanJob?.cancel(); scanJob = null
        // running is cleared here directly, since this path does not go through onScanButtonClick.
        running = false; hits = emptyList(); finished = false; checked = 0
        onHitsChanged(emptyList(), "")
    }

    // начальный запрос BABEL приходит снаружи
    val babelQueryState = remember { mutableStateOf(babelQueryIn) }  // запрос BABEL (вкладка поиска)
    // Cursor passed to each find. Every edit of the lookup text sets it back to zero in
    // onBabelTextChanged, and the same state is given to the more button and the result card.
    val babelCursorState = remember { mutableStateOf(BigInteger.ZERO) }   // куда открыть ("переставить курсор")
    // Last found page; an edit clears it, while a failed find leaves the previous one in place.
    val babelPageState = remember { mutableStateOf<BabelSearch.BabelPage?>(null) }  // снимок страницы — показать на вкладке поиска
    // True after a find where neither BabelSearch nor BabelLatin returned a page; cleared by the
    // next edit or successful find.
    val babelErrorState = remember { mutableStateOf(false) }
    val babelQuery by babelQueryState
    val babelPage by babelPageState
    val babelError by babelErrorState
    // Address parts stay raw strings so the fields show exactly what was typed; parsing happens on
    // every recomposition below.
    val floorState = remember { mutableStateOf("") }
    val wallState = remember { mutableStateOf("") }
    val cellState = remember { mutableStateOf("") }
    val rowState = remember { mutableStateOf("") }
    val bookState = remember { mutableStateOf("") }
    val pageState = remember { mutableStateOf("") }
    val floor by floorState
    val wall by wallState
    val cell by cellState
    val row by rowState
    val book by bookState
    val page by pageState

    // живая валидация адреса — Go-кнопка неактивна, пока адрес неполон или битый
    val fQ = floor.toBigIntegerOrNull()
    val wQ = wall.toIntOrNull()
    val cQ = cell.toIntOrNull()
    val bkQ = book.toIntOrNull()
    val pQ = page.toIntOrNull()
    // Only the first character after trimming and lowercasing counts, so " B" gives 'b'; a row of
    // only spaces yields null and fails rowOk.
    val rQ = row.trim().lowercase().firstOrNull()
    // Floor, wall and cell are required: empty, unparsable or out-of-range values fail, with the
    // ranges taken from HexAddress.
    val floorOk = floor.isNotEmpty() && fQ != null && fQ.signum() > 0
    val wallOk = wall.isNotEmpty() && wQ != null && wQ in HexAddress.WALLS
    val cellOk = cell.isNotEmpty() && cQ != null && cQ in HexAddress.CELLS
    // Row, book and page are optional and pass when empty. Once typed, they must parse and fall in
    // range, with the row in 'a'..'f'.
    val rowOk = row.isEmpty() || (rQ != null && rQ in 'a'..'f')
    val bookOk = book.isEmpty() || (bkQ != null && bkQ in HexAddress.BOOKS)
    val pageOk = page.isEmpty() || (pQ != null && pQ in HexAddress.PAGES)
    // A page needs a book, so page "12" with an empty book blocks the jump even though each field
    // alone is valid.
    val pageNeedsBook = page.isNotEmpty() && book.isEmpty()
    // goValid drives both the button's enabled flag and the early return in jumpToAddress.
    val goValid = floorOk && wallOk && cellOk && rowOk && bookOk && pageOk && !pageNeedsBook

    Box(
        Modifier
            .fillMaxSize()
            .background(VavilonColors.coal),
    ) {
        // The whole column scrolls, so the three tools and the results stay reachable on short
        // screens.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Leaves through onExitHome; the label composable supplies the icon and text.
                TextButton(onClick = onExitHome) { myHexagonLabel(strings, this) }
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
            // Edits only update the text; a running scan keeps searching for the text it started
            // with.
            OutlinedTextField(
                value = query,
                onValueChange = { onScanTextChanged(queryState, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { scanFieldLabel(strings) },
                placeholder = { scanFieldHint(strings) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = VavilonColors.amber,
                    unfocusedBorderColor = VavilonColors.indigoEdge,
                    cursorColor = VavilonColors.amber,
                ),
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // One button toggles: onScanButtonClick reads runningState to decide between
                // starting and stopping, and the colour switches to the error tone while a scan
                // runs. scannedQuery is taken before a start, so reported hits stay paired with
                // the text they were found for.
                Button(
                    onClick = {
                        // A stop from the button sets running itself and leaves finished false.
                        if (!running) scannedQuery = query
                        onScanButtonClick(scope, runningState, scanJobState, queryState, hitsState, checkedState, finishedState, hall, strings)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (running) VavilonColors.error else VavilonColors.amber,
                        contentColor = VavilonColors.coal,
                    ),
                ) { scanButtonLabel(strings, runningState, this) }
            }

            Spacer(Modifier.height(18.dp))
            SectionTitle(strings.get(R.string.babel_title))
            Text(
                strings.get(R.string.babel_hint),
                color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(6.dp))
            // Every edit drops the previous lookup result, error and cursor and reports the text
            // upward; over-length input is refused inside onBabelTextChanged.
            OutlinedTextField(
                value = babelQuery,
                onValueChange = {
                    onBabelTextChanged(onBabelQueryChanged, babelQueryState, babelErrorState, babelPageState, babelCursorState, it)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { babelFieldLabel(strings) },
                isError = babelError,
                placeholder = { babelFieldHint(strings) },
                supportingText = {
                    babelStatus(strings, babelQueryState, babelErrorState)
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = VavilonColors.amber,
                    unfocusedBorderColor = VavilonColors.indigoEdge,
                    cursorColor = VavilonColors.amber,
                ),
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Disabled for blank text, so text of only spaces never reaches findPage from this
                // button.
                Button(
                    onClick = {
                        onBabelFind(onBabelOpen, babelQueryState, babelCursorState, babelErrorState, babelPageState)
                    },
                    enabled = babelQuery.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = VavilonColors.amber, contentColor = VavilonColors.coal),
                ) { babelFindLabel(strings, this) }
                // The more button appears only with non-blank text and uses the same cursor,
                // query, error and page states as find.
                if (babelQuery.isNotBlank()) {
                    Button(
                        onClick = {
                            // следующий вариант: курсор сдвигается на одну позицию
                            searchAndOpen(onBabelOpen, babelCursorState, babelQueryState, babelErrorState, babelPageState)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = VavilonColors.indigoLight, contentColor = VavilonColors.lavender),
                    ) { MoreButtonText(strings) }
                }
            }

            Spacer(Modifier.height(18.dp))
            SectionTitle(strings.get(R.string.go_to_address))
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Required fields are marked as errors only once something is typed, so an
                // untouched empty form isn't shown red; the hint strings are placeholders only.
                AddressField(floor, { onFloorChange(floorState, it) }, strings.get(R.string.field_floor), "025", !floorOk && floor.isNotEmpty(), Modifier.weight(1.4f))
                Text("–", color = VavilonColors.lavender, style = MaterialTheme.typography.titleMedium)
                AddressField(wall, { onWallChange(wallState, it) }, strings.get(R.string.field_wall), "1..6", wall.isNotEmpty() && !wallOk, Modifier.weight(1f))
                Text("–", color = VavilonColors.lavender, style = MaterialTheme.typography.titleMedium)
                AddressField(cell, { onCellChange(cellState, it) }, strings.get(R.string.field_cell), "01", cell.isNotEmpty() && !cellOk, Modifier.weight(1.1f))
                // Row uses !rowOk alone because an empty row already counts as valid.
                AddressField(row, { onRowChange(rowState, it) }, strings.get(R.string.field_row), "a..f", !rowOk, Modifier.weight(1f))
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Book and page range errors show on their fields; addressError below has no
                // message of its own for them and falls through to the go hint.
                AddressField(book, { onBookChange(bookState, it) }, strings.get(R.string.field_book), "118", book.isNotEmpty() && !bookOk, Modifier.weight(1f))
                AddressField(page, { onPageChange(pageState, it) }, strings.get(R.string.field_page), "50", page.isNotEmpty() && !pageOk, Modifier.weight(1f))
            }
            // The first matching case wins, so with page "5", no book and a bad floor, only the
            // page-needs-book message shows. When no case matches, the general go hint is shown.
            val addressError = when {
                pageNeedsBook -> strings.get(R.string.err_page_needs_book)
                !floorOk && floor.isNotEmpty() -> strings.get(R.string.err_floor)
                !wallOk && wall.isNotEmpty() -> strings.get(R.string.err_wall)
                !cellOk && cell.isNotEmpty() -> strings.get(R.string.err_cell)
                !rowOk -> strings.get(R.string.err_row)
                else -> strings.get(R.string.go_hint)
            }
            // Only the page-needs-book message is drawn in the error colour.
            Text(
                addressError,
                color = if (pageNeedsBook) VavilonColors.error else VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Button(
                    onClick = {
                        // Without a book the target is a hall and replaces the current one.
                        // With a book it opens that book, at page 1 when the page is empty.
                        jumpToAddress(goValid, rQ, onOpenBook, fQ, wQ, cQ, bkQ, pQ, onHallChanged,
                            bookState, wallState, cellState, rowState, pageState, floorState)
                    },
                    enabled = goValid,
                    colors = ButtonDefaults.buttonColors(containerColor = VavilonColors.amber, contentColor = VavilonColors.coal),
                ) { JumpButtonText(strings) }
                // The reset button is always enabled and passes onHallChanged with all six field
                // states to resetAll.
                Button(
                    onClick = {
                        resetAll(onHallChanged, floorState, wallState, cellState, rowState, bookState, pageState)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = VavilonColors.indigoLight, contentColor = VavilonColors.lavender),
                ) {
                    ToStartButtonText(strings)
                }
            }

            Spacer(Modifier.height(22.dp))
            SectionTitle(strings.get(R.string.results))
            Spacer(Modifier.height(6.dp))
            // A stop through the button sets running false and leaves finished false, so the bar
            // and counts disappear. After a completed scan they stay with the final counts.
            if (running || finished) {
                // progressFraction derives the bar from checkedState inside a lambda, so the value
                // is read when the indicator draws.
                LinearProgressIndicator(
                    progress = { progressFraction(checkedState) },
                    modifier = Modifier.fillMaxWidth(),
                    color = VavilonColors.amber,
                    trackColor = VavilonColors.indigoLight,
                )
                Spacer(Modifier.height(4.dp))
                // While running, the text shows checked out of PAGES_PER_HALL and the hits so far;
                // afterwards it shows only checked and the hit total.
                Text(
                    if (running) strings.fmt(R.string.scan_progress, checked, BookSearch.PAGES_PER_HALL, hits.size)
                    else strings.fmt(R.string.scan_done, checked, hits.size),
                    color = VavilonColors.parchmentDim,
                    style = MaterialTheme.typography.labelSmall,
                )
                Spacer(Modifier.height(8.dp))
            }
            if (hits.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // At most MAX_HITS cards are drawn, whatever the length of the hit list.
                    hits.take(BookSearch.MAX_HITS).forEach { h ->
                        Card(
                            onClick = { openHit(onOpenBook, h) },
                            colors = CardDefaults.cardColors(containerColor = VavilonColors.indigoLight),
                            shape = RoundedCornerShape(10.dp),
                        ) { HitCardContent(h) }
                    }
                }
            } else if (finished && !running) {
                // Reached only after a completed scan with no hits; the button below hands the
                // scan text state and the lookup states to applyInput.
                Text(strings.get(R.string.scan_nothing), color = VavilonColors.parchmentDim, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(4.dp))
                TextButton(onClick = {
                    applyInput(queryState, babelQueryState, babelErrorState, babelPageState, babelCursorState)
                }) { ScanToBabelText(strings, queryState) }
            }
            // The lookup result card shows independently of the scan results and opens with the
            // current cursor state.
            babelPage?.let { bp ->
                Spacer(Modifier.height(10.dp))
                Card(
                    onClick = { openPage(onBabelOpen, bp, babelCursorState) },
                    colors = CardDefaults.cardColors(containerColor = VavilonColors.indigoLight),
                    shape = RoundedCornerShape(10.dp),
                ) { BabelCardContent(strings, bp) }
            }
            // The empty-state hint shows only when no scan is running or completed and there is no
            // lookup result.
            if (hits.isEmpty() && !running && !finished && babelPage == null)
                Text(strings.get(R.string.seek_empty), color = VavilonColors.parchmentDim, fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(16.dp))
            BannerSlot()
            Spacer(Modifier.height(12.dp))
        }
    }
}

@Suppress("UNUSED_PARAMETER")
internal fun unusedListAndText(list: List<*>, text: String) {
    Unit
}

@Suppress("UNUSED_PARAMETER")
internal fun unusedHexAddressEntry(address: HexAddress, text: String, index: Int, number: BigInteger) {
    Unit
}

@Suppress("UNUSED_PARAMETER")
internal fun unusedText(text: String) {
    Unit
}

internal fun unusedClick() {
    Unit
}

/**
 * These accessors and those below only read or write .value, with no checks or conversion; a write
 * triggers recomposition of readers like any direct assignment.
 */
private fun getScanText(state: MutableState<String>): String {
    return state.value
}

internal fun setScanning(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isScanning(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun getScanProgress(state: MutableState<Int>): Int {
    return state.value
}

internal fun setScanProgress(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun isFound(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun setFound(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun getHits(state: MutableState<List<BookSearch.Hit>>): List<BookSearch.Hit> {
    return state.value
}

private fun getScanJob(state: MutableState<Job?>): Job? {
    return state.value
}

private fun getBabelText(state: MutableState<String>): String {
    return state.value
}

private fun getBabelNumber(state: MutableState<BigInteger>): BigInteger {
    return state.value
}

private fun getBabelPage(state: MutableState<BabelSearch.BabelPage?>): BabelSearch.BabelPage? {
    return state.value
}

private fun isBabelNotFound(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setBabelNotFound(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getWall(state: MutableState<String>): String {
    return state.value
}

private fun getCell(state: MutableState<String>): String {
    return state.value
}

private fun getRow(state: MutableState<String>): String {
    return state.value
}

private fun getPage(state: MutableState<String>): String {
    return state.value
}

private fun getBook(state: MutableState<String>): String {
    return state.value
}

private fun getFloor(state: MutableState<String>): String {
    return state.value
}

internal fun setWall(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setCell(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setRow(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setPage(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setBook(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setFloor(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setScanText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setBabelText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setScanJob(state: MutableState<Job?>, value: Job?) {
    state.value = value
}

private fun setHits(state: MutableState<List<BookSearch.Hit>>, value: List<BookSearch.Hit>) {
    state.value = value
}

private fun setBabelPage(state: MutableState<BabelSearch.BabelPage?>, value: BabelSearch.BabelPage?) {
    state.value = value
}

private fun setBabelNumber(state: MutableState<BigInteger>, value: BigInteger) {
    state.value = value
}

// With a book set, jumps to the full address and clears the form; otherwise jumps to the hall.
private fun jumpToAddress(
    enabled: Boolean,
    letter: Char?,
    onJumpWithBook: (HexAddress) -> Unit,
    floor: BigInteger?,
    wall: Int?,
    cell: Int?,
    book: Int?,
    page: Int?,
    onJump: (HexAddress) -> Unit,
    bookState: MutableState<String>,
    wallState: MutableState<String>,
    cellState: MutableState<String>,
    rowState: MutableState<String>,
    pageState: MutableState<String>,
    floorState: MutableState<String>
) {
    // This repeats the button's enabled check, so a call while the form is invalid changes
    // nothing.
    if (!enabled) return
    // A missing row letter falls back to 'a'.
    val row = letter ?: 'a'
    // When enabled, floor, wall and cell must be non-null, because the !! here throws
    // otherwise; book must also be non-null when the book field is set.
    val floorNumber = floor!!
    val wallNumber = wall!!
    val cellNumber = cell!!
    // The branch looks at the raw book text, not the parsed value. Example: floor 25, wall 3, cell
    // 1, row "b", book "7" and an empty page give HexAddress(25, 3, 1, 'b', 7, 1), and then the
    // form is cleared.
    if (getBook(bookState).isNotEmpty()) {
        onJumpWithBook(HexAddress(floorNumber, wallNumber, cellNumber, row, book!!, page ?: 1))
        // The form is cleared only after the jump with a book; the hall-only jump keeps every
        // field as typed.
        setWall(wallState, "")
        setCell(cellState, "")
        setRow(rowState, "")
        setPage(pageState, "")
        setBook(bookState, "")
        setFloor(floorState, "")
    } else {
        // Example: the same fields with no book give HexAddress(25, 3, 1, 'b'), which is sent to
        // onHallChanged through onJump.
        onJump(HexAddress(floorNumber, wallNumber, cellNumber, row))
    }
}

/**
 * Content of the back button: an arrow icon, a 4 dp gap, then the label, all in lavender.
 */
@Composable
internal fun myHexagonLabel(strings: AppStrings, rowScope: RowScope) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(18.dp), VavilonColors.lavender)
    Spacer(Modifier.width(4.dp))
    Text(strings.get(R.string.my_hexagon), color = VavilonColors.lavender)
}

/**
 * Stores the scan text as typed, with no length limit, unlike the lookup field.
 */
internal fun onScanTextChanged(state: MutableState<String>, text: String) {
    setScanText(state, text)
}

@Composable
internal fun scanFieldLabel(strings: AppStrings) {
    Text(strings.get(R.string.scan_field_label))
}

@Composable
internal fun scanFieldHint(strings: AppStrings) {
    Text(strings.get(R.string.scan_field_hint))
}

/**
 * The label reads the running state at each recomposition, so it flips between start and stop as
 * the state changes.
 */
@Composable
internal fun scanButtonLabel(strings: AppStrings, scanning: MutableState<Boolean>, rowScope: RowScope) {
    Text(
        strings.get(
            if (isScanning(scanning)) R.string.scan_stop else R.string.scan_start
        )
    )
}

/**
 * Toggles the hall scan from the current running state. Stopping cancels the job and clears
 * running but keeps hits, progress and finished as they are, so partial results stay listed.
 * Starting needs text that BookSearch.normalize accepts. It then resets hits, progress and
 * finished, marks running, and launches runSeekerSearch on Dispatchers.Default with the same state
 * objects the screen reads.
 */
internal fun onScanButtonClick(
    scope: CoroutineScope,
    scanning: MutableState<Boolean>,
    scanJob: MutableState<Job?>,
    scanText: MutableState<String>,
    hits: MutableState<List<BookSearch.Hit>>,
    progress: MutableState<Int>,
    found: MutableState<Boolean>,
    address: HexAddress,
    strings: AppStrings
) {
    if (isScanning(scanning)) {
        getScanJob(scanJob)?.cancel()
        setScanJob(scanJob, null)
        setScanning(scanning, false)
    } else {
        // A null from normalize returns before anything is reset, so a rejected query leaves the
        // previous results on screen.
        val needle = BookSearch.normalize(getScanText(scanText)) ?: return
        // The resets happen before launch so the screen shows an empty, running scan at once.
        setHits(hits, emptyList())
        setScanProgress(progress, 0)
        setFound(found, false)
        setScanning(scanning, true)
        // The launched job is stored right away so a stop click that follows can cancel it.
        setScanJob(scanJob, scope.launch(Dispatchers.Default) {
            runSeekerSearch(address, needle, strings, progress, found, hits, scanning)
        })
    }
}

/**
 * Handles each edit of the lookup field. It stores the text when it fits, clears the error, page
 * and cursor, and then reports the stored text.
 */
internal fun onBabelTextChanged(
    onSearch: (String) -> Unit,
    babelText: MutableState<String>,
    babelNotFound: MutableState<Boolean>,
    babelPage: MutableState<BabelSearch.BabelPage?>,
    babelNumber: MutableState<BigInteger>,
    text: String
) {
    // Input longer than BabelSearch.MAX_LENGTH is not stored, so the field keeps its previous
    // text; the resets and the callback below still run.
    if (text.length <= BabelSearch.MAX_LENGTH) {
        setBabelText(babelText, text)
    }
    setBabelNotFound(babelNotFound, false)
    setBabelPage(babelPage, null)
    // The cursor goes back to zero, so the next find starts over for the new text.
    setBabelNumber(babelNumber, BigInteger.ZERO)
    // Reports the stored text, which after a refused over-length edit is the previous text, not
    // the input.
    onSearch(getBabelText(babelText))
}

@Composable
internal fun babelFieldLabel(strings: AppStrings) {
    Text(strings.get(R.string.babel_field_label))
}

@Composable
internal fun babelFieldHint(strings: AppStrings) {
    Text(strings.get(R.string.babel_field_hint))
}

@Composable
internal fun babelStatus(
    strings: AppStrings,
    babelText: MutableState<String>,
    babelNotFound: MutableState<Boolean>
) {
    // Text counts as invalid only when it is non-empty and both normalizers return null; empty
    // text is never flagged.
    val invalid = getBabelText(babelText).isNotEmpty() &&
        BabelSearch.normalize(getBabelText(babelText)) == null &&
        BabelLatin.normalize(getBabelText(babelText)) == null
    if (isBabelNotFound(babelNotFound) || invalid) {
        Text(strings.get(R.string.babel_bad))
    } else {
        // Otherwise it shows a counter of length against the limit; for example, 12 characters
        // show "12 / " followed by MAX_LENGTH.
        Text("${getBabelText(babelText).length} / ${BabelSearch.MAX_LENGTH}")
    }
}

internal fun onBabelFind(
    onFound: (HexAddress, String, Int, BigInteger) -> Unit,
    babelText: MutableState<String>,
    babelNumber: MutableState<BigInteger>,
    babelNotFound: MutableState<Boolean>,
    babelPage: MutableState<BabelSearch.BabelPage?>
) {
    // BabelSearch is tried first. BabelLatin runs only when that returns null, with the same text
    // and cursor.
    val found = BabelSearch.findPage(getBabelText(babelText), getBabelNumber(babelNumber))
        ?: BabelLatin.findPage(getBabelText(babelText), getBabelNumber(babelNumber))
    // A miss sets the error flag but leaves any earlier page card in place.
    if (found == null) {
        setBabelNotFound(babelNotFound, true)
    } else {
        setBabelNotFound(babelNotFound, false)
        setBabelPage(babelPage, found)
        // The cursor is passed on exactly as it was used; this function does not move it.
        onFound(found.address, found.inserted, found.offset, getBabelNumber(babelNumber))
    }
}

/**
 * Label for the find button, drawn inside its row content.
 */
@Composable
internal fun babelFindLabel(strings: AppStrings, rowScope: RowScope) {
    Text(strings.get(R.string.babel_find))
}
