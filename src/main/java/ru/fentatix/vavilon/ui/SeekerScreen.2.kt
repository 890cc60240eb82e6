package ru.fentatix.vavilon.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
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

private fun getScanText(state: MutableState<String>): String {
    return state.value
}

internal fun setScanning(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun isScanning(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun getScanProgress(state: MutableState<Int>): Int {
    return state.value
}

internal fun setScanProgress(state: MutableState<Int>, i: Int) {
    state.value = i
}

private fun isFound(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun setFound(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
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

private fun setBabelNotFound(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getWall(state: MutableState<String>): String {
    return state.value
}

private fun getShelf(state: MutableState<String>): String {
    return state.value
}

private fun getVolume(state: MutableState<String>): String {
    return state.value
}

private fun getPage(state: MutableState<String>): String {
    return state.value
}

private fun getInsert(state: MutableState<String>): String {
    return state.value
}

private fun getOffset(state: MutableState<String>): String {
    return state.value
}

// With an insert set, jumps to the full address and clears the form; otherwise jumps to the shelf.
private fun jumpToAddress(
    enabled: Boolean,
    letter: Char?,
    onJumpWithInsert: (HexAddress) -> Unit,
    hexagon: BigInteger?,
    wall: Int?,
    shelf: Int?,
    volume: Int?,
    page: Int?,
    onJump: (HexAddress) -> Unit,
    insertState: MutableState<String>,
    wallState: MutableState<String>,
    shelfState: MutableState<String>,
    volumeState: MutableState<String>,
    pageState: MutableState<String>,
    offsetState: MutableState<String>
) {
    if (!enabled) return
    // A missing wall letter falls back to 'a'.
    val wallLetter = letter ?: 'a'
    // When enabled, hexagon, wall and shelf must be non-null, because the !! here throws
    // otherwise; volume must also be non-null when an insert is set.
    val hexagonNumber = hexagon!!
    val walls = wall!!
    val shelves = shelf!!
    if (getInsert(insertState).isNotEmpty()) {
        val volumes = volume!!
        // A missing page defaults to 1.
        val volumeNumber = page ?: 1
        onJumpWithInsert(HexAddress(hexagonNumber, walls, shelves, wallLetter, volumes, volumeNumber))
        // The form is cleared only after the jump with an insert; the shelf-only jump keeps every
        // field as typed.
        setWall(wallState, "")
        setShelf(shelfState, "")
        setVolume(volumeState, "")
        setPage(pageState, "")
        setInsert(insertState, "")
        setOffset(offsetState, "")
    } else {
        onJump(HexAddress(hexagonNumber, walls, shelves, wallLetter))
    }
}

@Composable
internal fun myHexagonLabel(strings: AppStrings, rowScope: RowScope) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(18.dp), VavilonColors.lavender)
    Spacer(Modifier.width(4.dp))
    Text(strings.get(R.string.my_hexagon), color = VavilonColors.lavender)
}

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

@Composable
internal fun scanButtonLabel(strings: AppStrings, scanning: MutableState<Boolean>, rowScope: RowScope) {
    Text(
        strings.get(
            if (isScanning(scanning)) R.string.scan_stop else R.string.scan_start
        )
    )
}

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
    // The same button toggles, so a click while scanning cancels the job and drops its reference
    // instead of starting another.
    if (isScanning(scanning)) {
        getScanJob(scanJob)?.cancel()
        setScanJob(scanJob, null)
        setScanning(scanning, false)
    } else {
        // Text that does not normalize starts nothing and leaves the earlier hits and progress
        // untouched.
        val needle = BookSearch.normalize(getScanText(scanText)) ?: return
        // Results are reset before launch so a new scan never shows the previous scan's hits or
        // progress.
        setHits(hits, emptyList())
        setScanProgress(progress, 0)
        setFound(found, false)
        // Scanning is set before launch so a second click in the meantime stops this job.
        setScanning(scanning, true)
        // Dispatchers.Default keeps the book scan off the main thread.
        setScanJob(scanJob, scope.launch(Dispatchers.Default) {
            runBookScan(address, needle, strings, progress, found, hits, scanning)
        })
    }
}

internal fun onBabelTextChanged(
    onSearch: (String) -> Unit,
    babelText: MutableState<String>,
    babelNotFound: MutableState<Boolean>,
    babelPage: MutableState<BabelSearch.BabelPage?>,
    babelNumber: MutableState<BigInteger>,
    text: String
) {
    // Input longer than 1280 characters is dropped and the previous text stays, but the result
    // reset and search below still run on that previous text.
    val rawLimit = 1280
    if (text.length <= rawLimit) {
        setBabelText(babelText, text)
    }
    // Any edit discards the earlier result, and the number restarts at zero so the next find
    // begins from the first match.
    setBabelNotFound(babelNotFound, false)
    setBabelPage(babelPage, null)
    setBabelNumber(babelNumber, BigInteger.ZERO)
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
    // Empty text is never flagged; non-empty text is bad only when neither BabelSearch nor
    // BabelLatin can normalize it.
    val invalid = getBabelText(babelText).isNotEmpty() &&
        BabelSearch.normalize(getBabelText(babelText)) == null &&
        BabelLatin.normalize(getBabelText(babelText)) == null
    if (isBabelNotFound(babelNotFound) || invalid) {
        Text(strings.get(R.string.babel_bad))
    } else {
        // The counter repeats the 1280 limit from rawLimit, so both must change together.
        Text("${getBabelText(babelText).length} / 1280")
    }
}

internal fun onBabelFind(
    onFound: (HexAddress, String, Int?, BigInteger) -> Unit,
    babelText: MutableState<String>,
    babelNumber: MutableState<BigInteger>,
    babelNotFound: MutableState<Boolean>,
    babelPage: MutableState<BabelSearch.BabelPage?>
) {
    // BabelSearch is tried first, and BabelLatin is consulted only when it returns null.
    val found = BabelSearch.findPage(getBabelText(babelText), getBabelNumber(babelNumber))
        ?: BabelLatin.findPage(getBabelText(babelText), getBabelNumber(babelNumber))
    // On a miss, babelPage keeps whatever it already held; only the not-found flag changes.
    if (found == null) {
        setBabelNotFound(babelNotFound, true)
    } else {
        setBabelNotFound(babelNotFound, false)
        setBabelPage(babelPage, found)
        onFound(found.address, found.inserted, found.offset, getBabelNumber(babelNumber))
    }
}

@Composable
internal fun babelFindLabel(strings: AppStrings, rowScope: RowScope) {
    Text(strings.get(R.string.babel_find))
}
