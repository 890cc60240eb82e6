/*
 * Holds the seeker screen's state-mutating helpers, field filters and small composables for the
 * Babel-search and address panels. A search starts with applyInput, which stores the truncated
 * input as the book key, clears the page and not-found flag and sets the page number to zero. Each
 * searchAndOpen call then steps that number and asks BabelSearch, then BabelLatin, for a page. The
 * number, key and found page live in MutableState objects passed in by the caller, so every change
 * here is seen by any composable reading them. jump opens a typed address and then restarts the
 * search the same way, and movedHall computes neighbouring halls with wrap-around.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.math.BigInteger
import java.util.Locale
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.BabelLatin
import ru.fentatix.vavilon.core.BabelSearch
import ru.fentatix.vavilon.core.BookSearch
import ru.fentatix.vavilon.core.HexAddress

// Advances to the next page number and opens the matching Babel page, falling back to the Latin alphabet.
internal fun searchAndOpen(
    navigateToPage: (HexAddress, String, Int, BigInteger) -> Unit,
    pageNumberState: MutableState<BigInteger>,
    bookKeyState: MutableState<String>,
    notFoundState: MutableState<Boolean>,
    pageState: MutableState<BabelSearch.BabelPage?>
) {
    // The number is raised before the lookup, so after applyInput has set it to zero the first
    // call searches page 1, and repeated calls give 1, 2, 3; it stays raised even when nothing is
    // found.
    setPageNumber(pageNumberState, getPageNumber(pageNumberState).add(BigInteger.ONE))
    // BabelLatin is asked only when BabelSearch returns null, and both receive the same key and
    // the already advanced number.
    val page = BabelSearch.findPage(getBookKey(bookKeyState), getPageNumber(pageNumberState))
        ?: BabelLatin.findPage(getBookKey(bookKeyState), getPageNumber(pageNumberState))
    // On a miss only the flag changes: pageState keeps the previously found page.
    if (page != null) {
        setNotFound(notFoundState, false)
        setPage(pageState, page)
        // The number passed on is the one just searched, so the opened page and the stored counter
        // agree.
        navigateToPage(page.address, page.inserted, page.offset, getPageNumber(pageNumberState))
    } else {
        setNotFound(notFoundState, true)
    }
}

/**
 * The RowScope receiver lets this text sit directly in a Material3 Button content slot, which is a
 * RowScope.
 */
@Composable
internal fun RowScope.MoreButtonText(strings: AppStrings) {
    Text(strings.get(R.string.babel_more))
}

// The address fields keep only the allowed characters, up to a fixed length.
internal fun onFloorChange(state: MutableState<String>, v: String) {
    // The floor is cut to 40 characters before filtering, so a letter among them leaves fewer
    // digits. For example, 41 characters with one letter give 39 digits, and the 41st character is
    // dropped.
    setInput(state, v.take(40).filter { it.isDigit() })
}

internal fun onWallChange(state: MutableState<String>, v: String) {
    // Each handler cuts to the field's length first and filters after, so a rejected character
    // still uses up a slot and leaves the field shorter.
    setWall(state, v.take(1).filter { it.isDigit() })
}

internal fun onCellChange(state: MutableState<String>, v: String) {
    setCell(state, v.take(2).filter { it.isDigit() })
}

internal fun onRowChange(state: MutableState<String>, v: String) {
    // Uppercase input is accepted: 'C' becomes 'c'; Locale.ROOT keeps the lowercase mapping the
    // same whatever the device locale.
    setRow(state, v.take(1).lowercase(Locale.ROOT).filter { it in 'a'..'f' })
}

internal fun onBookChange(state: MutableState<String>, v: String) {
    setBook(state, v.take(3).filter { it.isDigit() })
}

internal fun onPageChange(state: MutableState<String>, v: String) {
    setPage(state, v.take(3).filter { it.isDigit() })
}

/**
 * Forwards every argument unchanged to jump, which does the work.
 */
private fun jumpToAddress(
    enabled: Boolean,
    letter: Char?,
    onJumpWithBook: (HexAddress) -> Unit,
    floor: BigInteger,
    wall: Int?,
    cell: Int?,
    book: Int?,
    page: Int?,
    onJump: (HexAddress) -> Unit,
    inputState: MutableState<String>,
    bookKeyState: MutableState<String>,
    notFoundState: MutableState<Boolean>,
    pageState: MutableState<BabelSearch.BabelPage?>,
    pageNumberState: MutableState<BigInteger>,
    offsetState: MutableState<String>
) {
    jump(enabled, letter, onJumpWithBook, floor, wall, cell, book, page, onJump, inputState, bookKeyState,
        notFoundState, pageState, pageNumberState, offsetState)
}

@Composable
internal fun RowScope.JumpButtonText(strings: AppStrings) {
    Text(strings.get(R.string.jump))
}

// Opens the first address and clears all address fields.
internal fun resetAll(
    openAddress: (HexAddress) -> Unit,
    floorState: MutableState<String>,
    wallState: MutableState<String>,
    cellState: MutableState<String>,
    rowState: MutableState<String>,
    bookState: MutableState<String>,
    pageState: MutableState<String>
) {
    // The start hall is opened before the fields are emptied.
    openAddress(HexAddress(1, 1, 1))
    setInput(floorState, "")
    setWall(wallState, "")
    setCell(cellState, "")
    setRow(rowState, "")
    setBook(bookState, "")
    setPage(pageState, "")
}

@Composable
internal fun RowScope.ToStartButtonText(strings: AppStrings) {
    Text(strings.get(R.string.to_start))
}

/**
 * Divides as Float, so a progress of half PAGES_PER_HALL gives 0.5; nothing clamps it, so a count
 * above PAGES_PER_HALL gives a value over 1.
 */
internal fun progressFraction(state: MutableState<Int>): Float {
    return getProgress(state) / BookSearch.PAGES_PER_HALL.toFloat()
}

internal fun openHit(openAddress: (HexAddress) -> Unit, hit: BookSearch.Hit) {
    openAddress(hit.address)
}

@Composable
internal fun ColumnScope.HitCardContent(hit: BookSearch.Hit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
    ) {
        // The full address is the card's heading, and the context below is cut to two lines.
        Text(
            hit.address.fullString(),
            color = VavilonColors.amber,
            style = MaterialTheme.typography.labelMedium
        )
        Text(
            hit.context,
            color = VavilonColors.parchmentDim,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

// Takes the input as the Babel book key and starts the page search over.
internal fun applyInput(
    inputState: MutableState<String>,
    bookKeyState: MutableState<String>,
    notFoundState: MutableState<Boolean>,
    pageState: MutableState<BabelSearch.BabelPage?>,
    pageNumberState: MutableState<BigInteger>
) {
    // Input longer than BabelSearch.MAX_LENGTH is cut, so the key holds only its first MAX_LENGTH
    // characters.
    setBookKey(bookKeyState, getInput(inputState).take(BabelSearch.MAX_LENGTH))
    setNotFound(notFoundState, false)
    setPage(pageState, null)
    // Zero, not one, because searchAndOpen adds one before each lookup.
    setPageNumber(pageNumberState, BigInteger.ZERO)
}

@Composable
internal fun RowScope.ScanToBabelText(strings: AppStrings, inputState: MutableState<String>) {
    // When normalize returns null the raw input is shown instead.
    Text(
        strings.fmt(
            R.string.scan_to_babel,
            BookSearch.normalize(getInput(inputState)) ?: getInput(inputState)
        ),
        color = VavilonColors.lavender
    )
}

internal fun openPage(
    navigateToPage: (HexAddress, String, Int, BigInteger) -> Unit,
    page: BabelSearch.BabelPage,
    pageNumberState: MutableState<BigInteger>
) {
    // Unlike searchAndOpen, the page number is not advanced: the stored counter is passed as it
    // is.
    navigateToPage(page.address, page.inserted, page.offset, getPageNumber(pageNumberState))
}

/** Карточка найденной страницы Вавилона: адрес вставки и подсказка. */
@Composable
internal fun BabelCardContent(strings: AppStrings, page: BabelSearch.BabelPage) {
    Column(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
        // The offset is shown counted from one, so an offset of 0 appears as 1.
        Text(strings.fmt(R.string.babel_card,
            page.inserted, page.address.floorShort(), page.address.book, page.address.page,
            page.offset + 1),
            color = VavilonColors.amber, style = MaterialTheme.typography.labelMedium)
        Text(strings.get(R.string.babel_card_hint),
            color = VavilonColors.parchmentDim, style = MaterialTheme.typography.labelSmall)
    }
}

/** The hall one step away from [hall] in direction [delta]; cells, walls and rows wrap around,
 *  the floor never goes below 1. */
fun movedHall(hall: HexAddress, delta: SeekerDelta): HexAddress = when (delta) {
    // Only the last cell wraps to 1; any other cell moves up by one.
    SeekerDelta.EAST -> hall.copy(cell = if (hall.cell == HexAddress.CELLS.last()) 1 else hall.cell + 1)
    SeekerDelta.WEST -> hall.copy(cell = if (hall.cell == 1) HexAddress.CELLS.last() else hall.cell - 1)
    SeekerDelta.UP   -> hall.copy(floor = hall.floor + BigInteger.ONE)
    // Going down from floor 1 gives 0, which max raises back to 1, so floor 1 stays put.
    SeekerDelta.DOWN -> hall.copy(floor = (hall.floor - BigInteger.ONE).max(BigInteger.ONE))
    // With wall in 1..WALLS.last, the last wall gives 0 + 1 = 1 and any smaller wall w gives w +
    // 1; the row turns along with the wall.
    SeekerDelta.CW   -> hall.copy(wall = hall.wall % HexAddress.WALLS.last + 1,
            row = nextRow(hall.row))
    SeekerDelta.CCW  -> hall.copy(wall = if (hall.wall == 1) HexAddress.WALLS.last else hall.wall - 1,
            row = prevRow(hall.row))
}

@Composable
fun AddressField(
    value: String,
    onValue: (String) -> Unit,
    label: String,
    hint: String,
    isError: Boolean,
    modifier: Modifier = Modifier,
) {
    // The field passes typed text to onValue untouched, so any length or character limit comes
    // from the callback given.
    OutlinedTextField(
        value = value,
        onValueChange = onValue,
        modifier = modifier,
        label = { Text(label, style = MaterialTheme.typography.labelSmall) },
        placeholder = { Text(hint, style = MaterialTheme.typography.labelSmall) },
        singleLine = true,
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
        textStyle = MaterialTheme.typography.bodyMedium,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = VavilonColors.amber,
            unfocusedBorderColor = VavilonColors.indigoEdge,
            cursorColor = VavilonColors.amber,
        ),
    )
}

/** Rows run from 'a' to 'f' and wrap around. */
private fun nextRow(row: Char): Char = if (row == 'f') 'a' else row + 1

/**
 * Only 'a' wraps; any other character steps back one code point, so a row outside 'a'..'f' leaves
 * that range unwrapped.
 */
private fun prevRow(row: Char): Char = if (row == 'a') 'f' else row - 1

/**
 * These helpers only read or write state.value; a read during composition subscribes the caller to
 * later changes.
 */
private fun getPageNumber(state: MutableState<BigInteger>): BigInteger {
    return state.value
}

private fun setPageNumber(state: MutableState<BigInteger>, value: BigInteger) {
    state.value = value
}

private fun getBookKey(state: MutableState<String>): String {
    return state.value
}

private fun setBookKey(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setNotFound(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setPage(state: MutableState<BabelSearch.BabelPage?>, value: BabelSearch.BabelPage?) {
    state.value = value
}

private fun getInput(state: MutableState<String>): String {
    return state.value
}

private fun setInput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getProgress(state: MutableState<Int>): Int {
    return state.value
}

// Opens the typed address like jumpToAddress in SeekerScreen.kt: with a book its page (1 when
// empty), else the hall; then starts the BABEL search over from the input and clears the offset.
private fun jump(
    enabled: Boolean,
    letter: Char?,
    onJumpWithBook: (HexAddress) -> Unit,
    floor: BigInteger,
    wall: Int?,
    cell: Int?,
    book: Int?,
    page: Int?,
    onJump: (HexAddress) -> Unit,
    inputState: MutableState<String>,
    bookKeyState: MutableState<String>,
    notFoundState: MutableState<Boolean>,
    pageState: MutableState<BabelSearch.BabelPage?>,
    pageNumberState: MutableState<BigInteger>,
    offsetState: MutableState<String>
) {
    // A disabled jump returns before any navigation or state change.
    if (!enabled) return
    // wall and cell must be set whenever enabled is true, or the !! throws; a missing row letter
    // becomes 'a'.
    val hall = HexAddress(floor, wall!!, cell!!, letter ?: 'a')
    if (book != null) onJumpWithBook(hall.copy(book = book, page = page ?: 1)) else onJump(hall)
    // The search restarts only after navigation, so a later searchAndOpen begins again at page 1
    // with the current input as key.
    applyInput(inputState, bookKeyState, notFoundState, pageState, pageNumberState)
    setInput(offsetState, "")
}
