/*
 * Draws the entry screen: a cropped full-screen shaft image under a darkening gradient, with a
 * bottom-anchored column that shows either the quote, language chips and enter button, or the
 * language chips above a three-page tour. Whether the tour shows is local state seeded once from
 * tourDone. When the tour finishes, TourPages hands the skip checkbox value to SplashScreen, which
 * forwards it to onTourDone and then switches to the quote view. The language is hoisted: the
 * chips only report taps, so the caller must pass the new value back in for the highlight to move.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.Language

/**
 * Builds a new Shadow on every call: mostly opaque black, shifted 2 px down and blurred 6 px, so
 * light text stays readable over the photo.
 */
fun textShadow() = Shadow(
    color = Color.Black.copy(alpha = 0.85f),
    offset = Offset(0f, 2f),
    blurRadius = 6f
)

/**
 * Заставка: иллюстрация шахты, цитата, выбор языка и кнопка входа.
 * Пока тур не пройден, вместо цитаты показывается тур из трёх страниц.
 */
@Composable
fun SplashScreen(
    tourDone: Boolean,
    language: Language,
    onLanguageChange: (Language) -> Unit,
    onEnter: () -> Unit,
    onTourDone: (skipNext: Boolean) -> Unit,
) {
    val strings = LocalStrings.current
    // remember has no key, so tourDone is read only on first composition; later changes to
    // tourDone do not reset this flag, and only finishing the tour hides it.
    var showTour by remember { mutableStateOf(!tourDone) }

    // Children are drawn in order, so the image sits at the bottom, the gradient over it, and the
    // text column on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(VavilonColors.coal),
        contentAlignment = Alignment.TopStart,
    ) {
        // Crop scales the image to cover the whole box and clips what overflows; a null
        // description keeps accessibility services from announcing it.
        Image(
            painter = painterResource(R.drawable.bg_shaft),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Лёгкое затемнение всей плоскости + нижний градиент под текст.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to VavilonColors.coal.copy(alpha = 0.35f),
                        0.45f to Color.Transparent,
                        1f to VavilonColors.coal.copy(alpha = 0.92f),
                    )
                )
        )

        // Anchored to the bottom, so the column grows upward as the tour text gets longer.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 28.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (!showTour) {
                Text(
                    text = strings[R.string.splash_quote],
                    color = VavilonColors.parchment,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontStyle = FontStyle.Italic,
                        shadow = textShadow(),
                    ),
                )
                Spacer(Modifier.height(20.dp))
                // The same row appears in both branches, so the language can also be switched
                // during the tour, and the texts read through strings follow it.
                LanguageRow(language, onLanguageChange)
                Spacer(Modifier.height(14.dp))
                Button(
                    onClick = onEnter,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = VavilonColors.amber,
                        contentColor = VavilonColors.coal,
                    ),
                ) {
                    Text(
                        strings[R.string.enter_hall],
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            } else {
                LanguageRow(language, onLanguageChange)
                Spacer(Modifier.height(14.dp))
                // The callback runs before the local flag flips, so the caller has already seen
                // skipNext when the quote view is recomposed.
                TourPages(
                    onFinish = { skipNext -> onTourDone(skipNext); showTour = false },
                )
            }
        }
    }
}

@Composable
fun LanguageRow(language: Language, onLanguageChange: (Language) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Makes one chip per enum entry in declaration order; a chip is highlighted when it equals
        // the passed language.
        Language.entries.forEach { option ->
            val selected = option == language
            Text(
                text = option.code,
                modifier = Modifier
                    .background(
                        if (selected) VavilonColors.amber else Color(0x6614122B),
                        RoundedCornerShape(10.dp),
                    )
                    .border(
                        if (selected) 0.dp else 1.dp,
                        if (selected) Color.Transparent else VavilonColors.indigoEdge,
                        RoundedCornerShape(10.dp),
                    )
                    .clickable { onLanguageChange(option) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = if (selected) VavilonColors.coal else VavilonColors.parchment,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
private fun TourPages(onFinish: (skipNext: Boolean) -> Unit) {
    val strings = LocalStrings.current
    // Page runs 0 to 2. It lives only while TourPages is in composition, so a fresh tour starts
    // again at 0.
    var page by remember { mutableIntStateOf(0) }
    // Held here and read only on the last click; ticking it on an earlier page has no effect until
    // then.
    var skipChecked by remember { mutableStateOf(false) }
    // A transparent container lets the background image show through, and the inner padding keeps
    // content clear of the Scaffold's insets.
    Scaffold(containerColor = Color.Transparent) { inner ->
        Column(
            modifier = Modifier.padding(inner),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The else branch covers page 2 and would also catch any higher value.
            val (title, text) = when (page) {
                0 -> strings[R.string.tour_title_1] to strings[R.string.tour_text_1]
                1 -> strings[R.string.tour_title_2] to strings[R.string.tour_text_2]
                else -> strings[R.string.tour_title_3] to strings[R.string.tour_text_3]
            }
            Text(
                title,
                color = VavilonColors.amber,
                style = MaterialTheme.typography.headlineMedium.copy(shadow = textShadow()),
            )
            Text(
                text,
                color = VavilonColors.parchment,
                style = MaterialTheme.typography.bodyMedium.copy(shadow = textShadow()),
            )
            RowCheck(skipChecked, { skipChecked = it })
            // Trace: a click on page 0 goes to 1, and a click on 1 goes to 2. A click on 2 calls
            // onFinish with the checkbox value instead of advancing. There is no way back to an
            // earlier page.
            Button(
                onClick = {
                    if (page < 2) page++ else onFinish(skipChecked)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = VavilonColors.amber,
                    contentColor = VavilonColors.coal,
                ),
            ) {
                // Shows the next label on pages 0 and 1 and the start label on page 2, matching
                // the click branch above.
                Text(
                    text = if (page < 2) strings[R.string.tour_next]
                    else strings[R.string.tour_start]
                )
            }
        }
    }
}

/**
 * Stateless: it shows the value it is given and reports toggles to onChange, leaving the state
 * with TourPages.
 */
@Composable
private fun RowCheck(checked: Boolean, onChange: (Boolean) -> Unit) {
    val strings = LocalStrings.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = checked,
            onCheckedChange = onChange,
            colors = CheckboxDefaults.colors(
                checkedColor = VavilonColors.amber,
                checkmarkColor = VavilonColors.coal,
            ),
        )
        Text(
            strings[R.string.tour_skip],
            color = VavilonColors.parchmentDim,
            style = MaterialTheme.typography.bodySmall.copy(shadow = textShadow()),
        )
    }
}
