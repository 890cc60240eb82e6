/*
 * Lets the user pick a book in a given hall by choosing one of five cabinets, one of four shelves
 * and one of eight books, then typing a page number, and passes the resulting address to onPick.
 * Four remembered values drive the screen. Each choice reveals the next section, and a choice at
 * any level clears every choice below it, so a section only shows once the ones above it are set.
 * The book number and the candidate address are recomputed from this state on each recomposition.
 * Every choice is drawn with PickButton, and every section is headed by SectionTitle.
 */
package ru.fentatix.vavilon.ui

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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.sound.AudioEngine

/**
 * Roman labels for cabinets 1 to 5, read as ROMANS[num - 1]. Both the cabinet row and the shelf
 * heading index it that way, so cabinet only ever holds 0 or 1..5.
 */
private val ROMANS = listOf("I", "II", "III", "IV", "V")

/**
 * «Взять книгу»: выбираем шкаф → полку → книгу и вводим номер страницы.
 */
@Composable
fun BookPickScreen(
    hall: HexAddress,
    onBack: () -> Unit,
    onPick: (HexAddress) -> Unit,
) {
    val strings = LocalStrings.current
    // All three choices start at 0, which means "not chosen". remember keeps these values across
    // recompositions only while this composable stays in composition.
    var cabinet by remember { mutableStateOf(0) }
    var shelf by remember { mutableStateOf(0) }
    var book by remember { mutableStateOf(0) }
    var pageText by remember { mutableStateOf("") }

    // toIntOrNull gives null for empty or non-numeric text. pageValid also requires the number to
    // lie in HexAddress.PAGES, so an out-of-range page keeps the read button disabled.
    val page = pageText.toIntOrNull()
    val pageValid = pageText.isNotEmpty() && page != null && page in HexAddress.PAGES
    // Сквозной номер книги: 32 книги в шкафу, 8 на полке.
    val bookNumber = if (cabinet > 0 && shelf > 0 && book > 0)
        (cabinet - 1) * 32 + (shelf - 1) * 8 + book else 0
    // bookNumber stays 0 until all three levels are chosen. For example, cabinet 2, shelf 3, book
    // 5 gives 32 + 16 + 5 = 53. The largest case, cabinet 5, shelf 4, book 8, gives 128 + 24 + 8 =
    // 160.
    val valid = bookNumber > 0 && pageValid
    // picked exists as soon as a book is chosen, even before a valid page is typed, so the page
    // section can already show the book and full address. Page 1 is used until the typed page is
    // valid.
    val picked = if (bookNumber > 0) hall.copy(book = bookNumber, page = if (pageValid) page!! else 1) else null

    Box(modifier = Modifier.fillMaxSize().background(VavilonColors.coal)) {
        Column(
            modifier = Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Top back link; it calls the same onBack as the return button at the bottom.
                TextButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null,
                        modifier = Modifier.size(18.dp), tint = VavilonColors.lavender)
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(strings[R.string.back], color = VavilonColors.lavender)
                }
            }

            Text(strings[R.string.take_book], color = VavilonColors.amber,
                style = MaterialTheme.typography.displayMedium)
            // Shows which hall and floor the books belong to, using hall's own formatting methods.
            Text(
                strings.fmt(R.string.room_floor, hall.hallString(), hall.floorShort()),
                color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelMedium,
            )

            Spacer(modifier = Modifier.height(14.dp))
            SectionTitle(strings[R.string.cabinet])
            Text(strings[R.string.cabinet_hint], color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelSmall)
            Spacer(modifier = Modifier.height(6.dp))
            // Picking a cabinet clears shelf, book and page text, so a shelf or book chosen under
            // another cabinet cannot carry over into a new book number.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                (1..5).forEach { num ->
                    PickButton(
                        label = strings.fmt(R.string.cabinet_n, ROMANS[num - 1]),
                        selected = cabinet == num,
                        onClick = { cabinet = num; shelf = 0; book = 0; pageText = "" },
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // The shelf row appears only after a cabinet is chosen. Picking a shelf clears the
            // book and the page text.
            if (cabinet > 0) {
                Spacer(modifier = Modifier.height(16.dp))
                SectionTitle(strings.fmt(R.string.shelf_of_cabinet, ROMANS[cabinet - 1]))
                Spacer(modifier = Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    (1..4).forEach { num ->
                        PickButton(strings.fmt(R.string.shelf_n, num), shelf == num,
                            onClick = { shelf = num; book = 0; pageText = "" },
                            modifier = Modifier.weight(1f))
                    }
                }
            }

            // Eight book buttons in two rows of four, numbered 1–4 and 5–8. Picking a book clears
            // the page text so that a page typed for another book does not carry over.
            if (shelf > 0) {
                Spacer(modifier = Modifier.height(16.dp))
                SectionTitle(strings.fmt(R.string.book_on_shelf, shelf))
                Text(strings[R.string.shelf_hint], color = VavilonColors.parchmentDim,
                    style = MaterialTheme.typography.labelSmall)
                Spacer(modifier = Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    (1..4).forEach { num ->
                        PickButton(strings.fmt(R.string.book_n, num), book == num,
                            onClick = { book = num; pageText = "" },
                            modifier = Modifier.weight(1f))
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    (5..8).forEach { num ->
                        PickButton(strings.fmt(R.string.book_n, num), book == num,
                            onClick = { book = num; pageText = "" },
                            modifier = Modifier.weight(1f))
                    }
                }
            }

            // Every reset clears all lower levels, so book > 0 implies a cabinet and a shelf are
            // set too, which makes picked non-null here. The null check also lets Kotlin
            // smart-cast picked inside the button's lambda.
            if (book > 0 && picked != null) {
                Spacer(modifier = Modifier.height(16.dp))
                SectionTitle(strings[R.string.page_section])
                Text(
                    strings.fmt(R.string.book_of_hall, picked.book, picked.fullString()),
                    color = VavilonColors.amberSoft,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(modifier = Modifier.height(6.dp))
                OutlinedTextField(
                    value = pageText,
                    onValueChange = { v -> pageText = v.take(3).filter(Char::isDigit) },
                    label = { Text(strings[R.string.page_field]) },
                    placeholder = { Text("1") },
                    isError = pageText.isNotEmpty() && !pageValid,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = VavilonColors.amber,
                        unfocusedBorderColor = VavilonColors.indigoEdge,
                        cursorColor = VavilonColors.amber,
                    ),
                )
                // This uses the same condition as isError on the field. An empty field shows no
                // error, yet the button stays disabled because pageValid is false.
                if (pageText.isNotEmpty() && !pageValid) {
                    Text(strings[R.string.page_error], color = VavilonColors.error,
                        style = MaterialTheme.typography.labelSmall)
                }
                Spacer(modifier = Modifier.height(10.dp))
                // The button is enabled only when valid, which already requires a non-null page,
                // so an enabled click never uses the `?: 1` branch. The door sound plays before
                // the address is handed to onPick.
                Button(
                    onClick = { AudioEngine.door(); onPick(picked.copy(page = page ?: 1)) },
                    enabled = valid,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = VavilonColors.amber, contentColor = VavilonColors.coal),
                ) {
                    Text(strings[R.string.read_page], style = MaterialTheme.typography.titleMedium)
                }
            }

            // This hint is shown only until the first cabinet is picked.
            if (cabinet == 0) {
                Spacer(modifier = Modifier.height(18.dp))
                Text(strings[R.string.pick_hint], color = VavilonColors.parchmentDim,
                    style = MaterialTheme.typography.bodyMedium, fontStyle = FontStyle.Italic)
            }

            Spacer(modifier = Modifier.height(20.dp))
            // Bottom return button; it has the same effect as the back link at the top.
            Button(
                onClick = onBack,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = VavilonColors.indigoLight, contentColor = VavilonColors.lavender),
            ) { Text(strings[R.string.return_room]) }
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Shared heading style for the section titles: amberSoft colour with the titleMedium typography.
 */
@Composable
internal fun SectionTitle(text: String) {
    Text(text, color = VavilonColors.amberSoft, style = MaterialTheme.typography.titleMedium)
}

/**
 * A selected button gets an amber fill with coal text, and an unselected one gets an indigo fill
 * with lavender text. The label is limited to one line, with small padding inside the button.
 */
@Composable
private fun PickButton(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val container = if (selected) VavilonColors.amber else VavilonColors.indigo
    val content = if (selected) VavilonColors.coal else VavilonColors.lavender
    val shape = RoundedCornerShape(10.dp)
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = container, contentColor = content),
    ) { Text(label, maxLines = 1, style = MaterialTheme.typography.labelSmall) }
}
