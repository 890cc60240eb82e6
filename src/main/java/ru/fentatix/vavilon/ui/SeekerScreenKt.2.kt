package ru.fentatix.vavilon.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.math.BigInteger
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.BabelSearch
import ru.fentatix.vavilon.core.HexAddress

/** Карточка найденной страницы Вавилона: адрес вставки и подсказка. */
@Composable
private fun BabelCardContent(strings: AppStrings, page: BabelSearch.BabelPage) {
    Column(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
        // The offset is zero-based, and the card shows it counted from 1.
        Text(strings.fmt(R.string.babel_card,
            page.inserted, page.address.floorShort(), page.address.book, page.address.page,
            page.offset + 1),
            color = VavilonColors.amber, style = MaterialTheme.typography.labelMedium)
        Text(strings.get(R.string.babel_card_hint),
            color = VavilonColors.parchmentDim, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = VavilonColors.amberSoft, style = MaterialTheme.typography.titleMedium)
}

/** The hall one step away from [hall] in direction [delta]; cells, walls and rows wrap around,
 *  the floor never goes below 1. */
fun movedHall(hall: HexAddress, delta: SeekerDelta): HexAddress = when (delta) {
    // The last cell wraps to 1, which assumes cell numbering starts at 1.
    SeekerDelta.EAST -> hall.copy(cell = if (hall.cell == HexAddress.CELLS.last()) 1 else hall.cell + 1)
    SeekerDelta.WEST -> hall.copy(cell = if (hall.cell == 1) HexAddress.CELLS.last() else hall.cell - 1)
    // The floor is a BigInteger, so going up has no upper limit and cannot overflow.
    SeekerDelta.UP   -> hall.copy(floor = hall.floor + BigInteger.ONE)
    // On floor 1 the result is 1 again, so DOWN there leaves the hall unchanged.
    SeekerDelta.DOWN -> hall.copy(floor = (hall.floor - BigInteger.ONE).max(BigInteger.ONE))
    // Wall 6 gives 6 % 6 + 1 = 1 and wall 3 gives 4. The row steps forward in the same move, so
    // turning changes both wall and row.
    SeekerDelta.CW   -> hall.copy(wall = hall.wall % 6 + 1,
            row = nextRow(hall.row))
    // This is the exact inverse of CW: wall 1 goes back to 6 and the row steps back, so CW then
    // CCW returns the same hall.
    SeekerDelta.CCW  -> hall.copy(wall = if (hall.wall == 1) 6 else hall.wall - 1,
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
 * A row outside 'a'..'f' is only shifted by one, with no wrap.
 */
private fun prevRow(row: Char): Char = if (row == 'a') 'f' else row - 1
