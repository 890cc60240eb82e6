package ru.fentatix.vavilon.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.math.BigInteger
import java.util.Locale
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.BabelLatin
import ru.fentatix.vavilon.core.BabelSearch
import ru.fentatix.vavilon.core.BookSearch
import ru.fentatix.vavilon.core.HexAddress

// Advances to the next page number and opens the matching Babel page, falling back to the Latin alphabet.
private fun searchAndOpen(
    navigateToPage: (HexAddress, String?, Int?, BigInteger) -> Unit,
    pageNumberState: MutableState<BigInteger>,
    bookKeyState: MutableState<String>,
    notFoundState: MutableState<Boolean>,
    pageState: MutableState<BabelSearch.BabelPage?>
) {
    // The number is raised before the search, so a run reset to zero starts at page 1, and each
    // call moves one page on.
    setPageNumber(pageNumberState, getPageNumber(pageNumberState).add(BigInteger.ONE))
    // The Latin alphabet is tried only when the Babel search returns null for this key and page
    // number.
    val page = BabelSearch.findPage(getBookKey(bookKeyState), getPageNumber(pageNumberState))
        ?: BabelLatin.findPage(getBookKey(bookKeyState), getPageNumber(pageNumberState))
    if (page != null) {
        setNotFound(notFoundState, false)
        // The found page is stored before navigating, so it is already set when the navigation
        // callback runs.
        setPage(pageState, page)
        navigateToPage(page.address, page.inserted, page.offset, getPageNumber(pageNumberState))
    } else {
        setNotFound(notFoundState, true)
    }
}

@Composable
private fun RowScope.MoreButtonText(strings: AppStrings) {
    Text(strings.get(R.string.babel_more))
}

// The address fields keep only the allowed characters, up to a fixed length.
private fun onInputChange(state: MutableState<String>, v: String) {
    // The input is cut to 40 characters before filtering, so a letter among them leaves fewer
    // digits. For example, 41 characters with one letter give 39 digits, and the 41st character is
    // dropped.
    setInput(state, v.take(40).filter { it.isDigit() })
}

private fun onField1Change(state: MutableState<String>, v: String) {
    setField1(state, v.take(1).filter { it.isDigit() })
}

private fun onField2Change(state: MutableState<String>, v: String) {
    setField2(state, v.take(2).filter { it.isDigit() })
}

private fun onField3Change(state: MutableState<String>, v: String) {
    // Lowercasing before the filter lets 'A'..'F' through. Locale.ROOT keeps the result the same
    // on any device locale.
    setField3(state, v.take(1).lowercase(Locale.ROOT).filter { it in 'a'..'f' })
}

private fun onField4Change(state: MutableState<String>, v: String) {
    setField4(state, v.take(3).filter { it.isDigit() })
}

private fun onField5Change(state: MutableState<String>, v: String) {
    setField5(state, v.take(3).filter { it.isDigit() })
}

private fun jumpToAddress(
    z: Boolean,
    character: Char?,
    function: (HexAddress) -> Unit,
    integer: BigInteger,
    integer1: Int?,
    integer2: Int?,
    integer3: Int?,
    integer4: Int?,
    function1: (HexAddress) -> Unit,
    state: MutableState<String>,
    state1: MutableState<String>,
    state2: MutableState<Boolean>,
    state3: MutableState<BabelSearch.BabelPage?>,
    state4: MutableState<BigInteger>,
    state5: MutableState<String>
) {
    jump(z, character, function, integer, integer1, integer2, integer3, integer4, function1, state, state1, state2,
        state3, state4, state5)
}

@Composable
private fun RowScope.JumpButtonText(strings: AppStrings) {
    Text(strings.get(R.string.jump))
}

// Opens the first address and clears all address fields.
private fun resetAll(
    openAddress: (HexAddress) -> Unit,
    inputState: MutableState<String>,
    field1State: MutableState<String>,
    field2State: MutableState<String>,
    field3State: MutableState<String>,
    field4State: MutableState<String>,
    field5State: MutableState<String>
) {
    openAddress(HexAddress(1, 1, 1))
    setInput(inputState, "")
    setField1(field1State, "")
    setField2(field2State, "")
    setField3(field3State, "")
    setField4(field4State, "")
    setField5(field5State, "")
}

@Composable
private fun RowScope.ToStartButtonText(strings: AppStrings) {
    Text(strings.get(R.string.to_start))
}

private fun progressFraction(state: MutableState<Int>): Float {
    // Float division gives a fraction. A progress of 32800 gives 0.5, and 65600 gives 1.0.
    return getProgress(state) / 65600f
}

private fun openHit(openAddress: (HexAddress) -> Unit, hit: BookSearch.Hit) {
    openAddress(hit.address)
}

@Composable
private fun ColumnScope.HitCardContent(hit: BookSearch.Hit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
    ) {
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
private fun applyInput(
    inputState: MutableState<String>,
    bookKeyState: MutableState<String>,
    notFoundState: MutableState<Boolean>,
    pageState: MutableState<BabelSearch.BabelPage?>,
    pageNumberState: MutableState<BigInteger>
) {
    // The key is capped at 1280 characters. Clearing the page and not-found flags hides the
    // previous result, and page number zero makes the next search start at page 1.
    setBookKey(bookKeyState, getInput(inputState).take(1280))
    setNotFound(notFoundState, false)
    setPage(pageState, null)
    setPageNumber(pageNumberState, BigInteger.ZERO)
}

@Composable
private fun RowScope.ScanToBabelText(strings: AppStrings, inputState: MutableState<String>) {
    Text(
        strings.fmt(
            R.string.scan_to_babel,
            BookSearch.normalize(getInput(inputState)) ?: getInput(inputState)
        ),
        color = VavilonColors.lavender
    )
}

private fun openPage(
    navigateToPage: (HexAddress, String?, Int?, BigInteger) -> Unit,
    page: BabelSearch.BabelPage,
    pageNumberState: MutableState<BigInteger>
) {
    navigateToPage(page.address, page.inserted, page.offset, getPageNumber(pageNumberState))
}
