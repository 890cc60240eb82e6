/*
 * Renders the catalogue page: a back button, a heading, an intro text and a pull button, all laid
 * over a cropped background image darkened by a gradient. Pressing the button asks CatalogTitles
 * for a title and a volume in the current language and keeps both in remembered state. That state
 * change recomposes the screen, and a card showing the pair appears below the button. All text
 * comes from LocalStrings, and leaving the screen is handled by the caller's onBack callback.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.CatalogTitles

/** The Catalogue room — pull a chance title and volume off the great shelf. */
@Composable
fun CatalogScreen(onBack: () -> Unit) {
    // Every label, and the language passed to CatalogTitles, come from this composition local, so
    // new provided strings recompose the screen with new text.
    val strings = LocalStrings.current

    // Both results start as null, so no card shows until the first press; remember keeps them
    // across recompositions only while the screen stays in composition.
    var lastTitle by remember { mutableStateOf<String?>(null) }
    var lastVolume by remember { mutableStateOf<String?>(null) }

    // The Box stacks its children in order: the image, then the scrim, then the content column on
    // top, with the coal background beneath all three.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(VavilonColors.coal),
    ) {
        // ContentScale.Crop scales the image to cover the whole screen and trims whichever edges
        // overflow, so no letterbox bars appear.
        Image(
            painter = painterResource(R.drawable.bg_shaft),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Dark scrim over the background image
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to VavilonColors.coal.copy(alpha = 0.82f),
                        1f to VavilonColors.coal.copy(alpha = 0.95f),
                    )
                )
        )
        // Children are centred horizontally, except the back row, which fills the width and pins
        // its button to the start edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = onBack) {
                    Text(strings[R.string.back_hall], color = VavilonColors.lavender)
                }
            }

            Spacer(Modifier.height(18.dp))

            Text(
                strings[R.string.catalog_title],
                style = MaterialTheme.typography.displayMedium,
                color = VavilonColors.amber,
            )

            Spacer(Modifier.height(10.dp))

            Text(
                strings[R.string.catalog_text],
                style = MaterialTheme.typography.bodyLarge,
                color = VavilonColors.parchment,
                textAlign = TextAlign.Center,
                fontStyle = FontStyle.Italic,
            )

            Spacer(Modifier.height(24.dp))

            // remember(strings) reuses one lambda across recompositions and builds a new one only
            // when strings changes, so the captured language always matches the current strings.
            Button(
                onClick = remember(strings) {
                    {
                        lastTitle = CatalogTitles.nextTitle(strings.language)
                        // The volume is set in the same handler right after the title, so both
                        // states change within one click and the card shows them as a pair.
                        lastVolume = CatalogTitles.nextVolume(strings.language)
                    }
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = VavilonColors.amber,
                    contentColor = VavilonColors.coal,
                ),
            ) {
                Text(strings[R.string.catalog_pull], style = MaterialTheme.typography.titleMedium)
            }

            Spacer(Modifier.height(20.dp))

            // Only lastTitle is checked; the card relies on the handler above assigning lastVolume
            // at the same moment.
            if (lastTitle != null) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    colors = CardDefaults.cardColors(containerColor = VavilonColors.indigoLight),
                ) {
                    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.Start) {
                        // The parent Column aligns to Start, but each Text fills the width and
                        // uses TextAlign.Center, so the lines still appear centred inside the
                        // card.
                        Text(
                            lastTitle!!,
                            style = MaterialTheme.typography.titleLarge,
                            color = VavilonColors.amber,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth(),
                        )

                        Spacer(Modifier.height(8.dp))

                        Text(
                            lastVolume!!,
                            style = MaterialTheme.typography.labelMedium,
                            color = VavilonColors.parchmentDim,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }

            // Leaves a 16 dp gap under the card, or under the 20 dp spacer when no card has been
            // shown yet.
            Spacer(Modifier.height(16.dp))
        }
    }
}
