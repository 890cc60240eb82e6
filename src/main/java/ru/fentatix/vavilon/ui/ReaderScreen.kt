/*
 * Shows a full-screen reading page: a header row with a back button and a subtitle, then a
 * scrollable column with a title, the long text and a credits line. The language of the current
 * strings picks which raw text resource to load. The text is read once per resource, split into
 * lines, and blank lines are dropped. Each remaining line is drawn as a centered section heading
 * when it is only a Roman numeral with a dot, and as a body paragraph otherwise. Two images are
 * placed at fixed positions in that sequence.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.Language

/**
 * Reading room — the static Halls of the Library text with two
 * illustrations, read from a raw resource in the current language.
 */
@Composable
fun ReaderScreen(onBack: () -> Unit) {
    val s = LocalStrings.current
    val context = LocalContext.current

    // This `when` is used as a value and has no else branch, so it compiles only while these four
    // branches cover every language; adding a language means adding its resource here.
    val roomContent = when (s.language) {
        Language.RU -> R.raw.halls_content
        Language.EN -> R.raw.halls_content_en
        Language.FR -> R.raw.halls_content_fr
        Language.IT -> R.raw.halls_content_it
    }
    // Keying on the resource id rereads the file only when the language changes, not on every
    // recomposition. Splitting on "\n" leaves a trailing "\r" on lines from CRLF text, but lines
    // holding only "\r" count as blank and are filtered out.
    val paragraphs = remember(roomContent) {
        context.resources
            .openRawResource(roomContent)
            .bufferedReader()
            .use { it.readText() }
            .split("\n")
            .filter { it.isNotBlank() }
    }

    // The scroll column below takes weight 1f, so it fills whatever height the header row leaves.
    Column(Modifier.fillMaxSize().background(VavilonColors.coal)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    tint = VavilonColors.lavender,
                    modifier = Modifier.height(18.dp),
                )
                Spacer(Modifier.padding(2.dp))
                // The icon already draws the arrow, so a leading "← " in the string is stripped.
                // For example, "← Hall" becomes "Hall", and a string without that prefix is shown
                // unchanged.
                Text(s.get(R.string.back_hall).removePrefix("← "), color = VavilonColors.lavender)
            }
            Text(
                s.get(R.string.reader_subtitle),
                color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = s.get(R.string.halls_title),
                color = VavilonColors.amber,
                style = MaterialTheme.typography.displayMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                text = s.get(R.string.halls_subtitle),
                color = VavilonColors.amberSoft,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 18.dp),
            )

            // Render paragraphs + section roman numerals + 2 illustrations interleaved.
            paragraphs.forEachIndexed { index, text ->
                val isRoman = Regex("^[IVX]+\\.$").containsMatchIn(text.trim())
                // The line is trimmed before matching. " XII. " counts as a heading and is shown
                // as "XII.", while "IV. Hall" and "IV" without a dot are treated as ordinary
                // paragraphs.
                if (isRoman) {
                    Text(
                        text = text.trim(),
                        color = VavilonColors.amberSoft,
                        style = MaterialTheme.typography.titleLarge,
                        fontFamily = FontFamily.Monospace,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 2.dp),
                    )
                } else {
                    // Body paragraphs keep their untrimmed text, so any leading spaces in the
                    // resource stay visible.
                    Text(
                        text = text,
                        color = VavilonColors.parchment,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    )
                }
                // Illustrations go after the fourth and the ninth entries.
                if (index == 3) {
                    // Indexes count Roman headings as well as paragraphs, after blank lines are
                    // removed. A text with 4 to 8 entries gets only this image, and one with fewer
                    // than 4 entries gets neither image.
                    Image(
                        painter = painterResource(R.drawable.bg_candle),
                        contentDescription = s.get(R.string.hall_candle_cd),
                        modifier = Modifier.fillMaxWidth().height(140.dp).padding(vertical = 8.dp),
                        contentScale = ContentScale.FillWidth,
                    )
                }
                // This index needs at least nine entries. Adding or removing a heading before this
                // point moves the image to a different paragraph.
                if (index == 8) {
                    Image(
                        painter = painterResource(R.drawable.bg_page),
                        contentDescription = s.get(R.string.book_candle_cd),
                        modifier = Modifier.fillMaxWidth().height(140.dp).padding(vertical = 8.dp),
                        contentScale = ContentScale.FillWidth,
                    )
                }
            }

            // The credits sit inside the scrolling column, so they appear only after the whole
            // text has been scrolled past.
            Spacer(Modifier.height(24.dp))
            Text(
                text = s.get(R.string.about_credits_body),
                color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
            )
        }
    }
}
