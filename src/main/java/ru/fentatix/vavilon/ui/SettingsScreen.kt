/*
 * Builds the settings page as one composable screen with five cards: interface language, an about
 * dialog, two sound cards (atmosphere and music), a tour trigger and a reset of saved findings.
 * Language choice and the tour are handed back to the caller through callbacks. The sound cards
 * write straight into the application's prefs and then call AudioEngine.apply(). Two remembered
 * flags, showAbout and confirmReset, decide whether the about dialog or the reset confirmation is
 * drawn after the page content. The reset runs in a coroutine tied to this screen and goes through
 * resetFindings to clearLibrary with the given dao.
 */
package ru.fentatix.vavilon.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.fentatix.vavilon.BuildConfig
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.VavilonApp
import ru.fentatix.vavilon.core.Language
import ru.fentatix.vavilon.data.LibraryDao
import ru.fentatix.vavilon.sound.AudioEngine

/**
 * Draws the settings page; dao is used only by the reset path, and onBack, onLanguageChange and
 * onShowTour are invoked as they are, with no state of their own kept here. The defaults,
 * Language.RU and empty lambdas, let the screen compose without wiring, but then the language
 * chips and the tour card do nothing visible.
 */
@Composable
fun SettingsScreen(
    dao: LibraryDao,
    onBack: () -> Unit,
    language: Language = Language.RU,
    onLanguageChange: (Language) -> Unit = {},
    onShowTour: () -> Unit = {},
) {
    // The s lookups here return text for the language currently provided through LocalStrings, so
    // every label follows the language the caller supplies, not the language argument directly.
    val s = LocalStrings.current
    // This scope belongs to this composition, so a reset launched from the dialog is cancelled if
    // the screen leaves composition before it finishes.
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Both dialog flags are remembered without keys, so an open dialog stays open across
    // recompositions but starts closed again when the screen is composed anew.
    var showAbout by remember { mutableStateOf(false) }
    var confirmReset by remember { mutableStateOf(false) }

    // Children of a Box are drawn in order, so the gradient layer lies over the flat coal fill and
    // the scrolling column lies over both.
    Box(Modifier.fillMaxSize().background(VavilonColors.coal)) {
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0f to VavilonColors.indigo, 1f to VavilonColors.coal)))
        // Scrolling is applied before padding, so the padding scrolls with the content instead of
        // staying fixed at the edges.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 12.dp)) {
            Row(Modifier.fillMaxWidth()) {
                TextButton(onClick = onBack) { Text(s[R.string.back_hall], color = VavilonColors.lavender) }
            }
            Text(s[R.string.settings_title], color = VavilonColors.amber, style = MaterialTheme.typography.displayMedium)
            Spacer(Modifier.height(18.dp))

            Card(shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = VavilonColors.indigoLight)) {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(s[R.string.language], color = VavilonColors.parchment, style = MaterialTheme.typography.titleMedium)
                    Text(s[R.string.language_hint], color = VavilonColors.parchmentDim, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per Language entry; adding an enum entry adds a chip with no
                        // change here, and its label is the entry's code.
                        Language.entries.forEach { lang ->
                            val sel = lang == language
                            // A chip only reports the tap; it becomes highlighted only when the
                            // caller recomposes this screen with the new language, so if
                            // onLanguageChange does not feed back into language, the highlight
                            // never moves.
                            Text(lang.code,
                                modifier = Modifier
                                    .background(if (sel) VavilonColors.amber else VavilonColors.indigo,
                                        RoundedCornerShape(10.dp))
                                    .clickable { onLanguageChange(lang) }
                                    .padding(horizontal = 18.dp, vertical = 8.dp),
                                color = if (sel) VavilonColors.coal else VavilonColors.lavender,
                                style = MaterialTheme.typography.labelLarge)
                        }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))

            // Tapping the card only raises showAbout; the dialog itself is drawn at the end of the
            // function, outside the scrolling column.
            Card(onClick = { showAbout = true }, shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = VavilonColors.indigoLight)) {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(s[R.string.about], color = VavilonColors.parchment, style = MaterialTheme.typography.titleMedium)
                    Text(s[R.string.about_hint], color = VavilonColors.parchmentDim, style = MaterialTheme.typography.bodySmall)
                }
            }
            Spacer(Modifier.height(10.dp))

            // Both sound values are read from AudioEngine once, when this part first composes, and
            // remembered without keys, so a change made elsewhere while the screen is open is not
            // shown until it is composed anew.
            var atmoOn by remember { mutableStateOf(AudioEngine.atmosphereOn(ctx)) }
            var atmoVol by remember { mutableFloatStateOf(AudioEngine.atmosphereVolume(ctx).toFloat()) }
            Card(shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = VavilonColors.indigoLight)) {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each toggle updates the local state, then writes the pref, then calls
                        // AudioEngine.apply(), so the box reacts at once and the audio change
                        // follows the stored value. The cast to VavilonApp throws if the
                        // application object is of another class.
                        Checkbox(
                            checked = atmoOn,
                            onCheckedChange = {
                                atmoOn = it
                                (ctx.applicationContext as VavilonApp).prefs.soundAtmosphere = it
                                AudioEngine.apply()
                            },
                            colors = CheckboxDefaults.colors(
                                checkedColor = VavilonColors.amber,
                                checkmarkColor = VavilonColors.coal,
                            ),
                        )
                        Text(s[R.string.atmo_title], color = VavilonColors.parchment,
                            style = MaterialTheme.typography.titleMedium)
                    }
                    Text(s[R.string.sound_atmo_hint], color = VavilonColors.parchmentDim,
                        style = MaterialTheme.typography.bodySmall)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(s[R.string.atmo_vol_label], modifier = Modifier.weight(1f),
                            color = VavilonColors.amberSoft, style = MaterialTheme.typography.labelMedium)
                        // The label shows atmoVol truncated to an Int, the slider's own value, not
                        // the rounded number written to prefs.
                        Text(s.fmt(R.string.volume_value, atmoVol.toInt()),
                            color = VavilonColors.amber, style = MaterialTheme.typography.labelMedium)
                    }
                    // With valueRange 0..100 and steps = 19 the slider has 21 positions, the two
                    // ends plus 19 between, which gives 0, 5, 10 and so on up to 100. The write
                    // below still truncates to a multiple of 5: an input of 37.4 gives 37.4 / 5 =
                    // 7.48, toInt 7, times 5 = 35, and coerceIn keeps the result within 0..100.
                    // Every drag event writes prefs and calls AudioEngine.apply().
                    Slider(
                        value = atmoVol,
                        onValueChange = {
                            atmoVol = it
                            // Громкость сохраняется с шагом 5 в пределах 0..100
                            (ctx.applicationContext as VavilonApp).prefs
                                .soundAtmosphereVolume = ((it / 5).toInt() * 5).coerceIn(0, 100)
                            AudioEngine.apply()
                        },
                        valueRange = 0f..100f,
                        steps = 19,
                        colors = SliderDefaults.colors(
                            thumbColor = VavilonColors.amber,
                            activeTrackColor = VavilonColors.amber,
                            inactiveTrackColor = VavilonColors.indigoEdge,
                        ),
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // Same pattern as the atmosphere card: initial state read once through AudioEngine,
            // then kept locally and mirrored into prefs on each change.
            var musicOn by remember { mutableStateOf(AudioEngine.musicOn(ctx)) }
            var musicVol by remember { mutableFloatStateOf(AudioEngine.musicVolume(ctx).toFloat()) }
            Card(shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = VavilonColors.indigoLight)) {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = musicOn,
                            onCheckedChange = {
                                musicOn = it
                                (ctx.applicationContext as VavilonApp).prefs.soundMusic = it
                                AudioEngine.apply()
                            },
                            colors = CheckboxDefaults.colors(
                                checkedColor = VavilonColors.amber,
                                checkmarkColor = VavilonColors.coal,
                            ),
                        )
                        Text(s[R.string.music_title], color = VavilonColors.parchment,
                            style = MaterialTheme.typography.titleMedium)
                    }
                    Text(s[R.string.sound_music_hint], color = VavilonColors.parchmentDim,
                        style = MaterialTheme.typography.bodySmall)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(s[R.string.music_vol_label], modifier = Modifier.weight(1f),
                            color = VavilonColors.amberSoft, style = MaterialTheme.typography.labelMedium)
                        Text(s.fmt(R.string.volume_value, musicVol.toInt()),
                            color = VavilonColors.amber, style = MaterialTheme.typography.labelMedium)
                    }
                    // Mirrors the atmosphere slider: 21 positions from 0 to 100, and each change
                    // is truncated down to a multiple of 5 before it goes to soundMusicVolume,
                    // then AudioEngine.apply() is called.
                    Slider(
                        value = musicVol,
                        onValueChange = {
                            musicVol = it
                            (ctx.applicationContext as VavilonApp).prefs
                                .soundMusicVolume = ((it / 5).toInt() * 5).coerceIn(0, 100)
                            AudioEngine.apply()
                        },
                        valueRange = 0f..100f,
                        steps = 19,
                        colors = SliderDefaults.colors(
                            thumbColor = VavilonColors.amber,
                            activeTrackColor = VavilonColors.amber,
                            inactiveTrackColor = VavilonColors.indigoEdge,
                        ),
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // The card passes the tap straight to onShowTour; what the tour does and whether this
            // screen stays open is up to the caller.
            Card(onClick = onShowTour, shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = VavilonColors.indigoLight)) {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(s[R.string.show_tour], color = VavilonColors.parchment,
                        style = MaterialTheme.typography.titleMedium)
                    Text(s[R.string.show_tour_hint], color = VavilonColors.parchmentDim,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
            Spacer(Modifier.height(10.dp))
            // The reset card only opens the confirmation; nothing is cleared until the confirm
            // button in the dialog below is pressed. Its darker container and error-coloured title
            // set it apart from the other cards.
            Card(onClick = { confirmReset = true }, shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = VavilonColors.indigo)) {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(s[R.string.reset_findings], color = VavilonColors.error,
                        style = MaterialTheme.typography.titleMedium)
                    Text(s[R.string.reset_findings_hint], color = VavilonColors.parchmentDim,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
            Spacer(Modifier.height(24.dp))
            // The footer is formatted with BuildConfig.VERSION_NAME, a build-time constant, so it
            // changes only with a new build.
            Text(s.fmt(R.string.settings_footer, BuildConfig.VERSION_NAME),
                Modifier.fillMaxWidth(), color = VavilonColors.parchmentDim,
                style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center)
        }
    }

    // The about dialog is composed outside the Box, so it appears over the whole screen;
    // dismissing it from outside and pressing the close button both just clear showAbout.
    if (showAbout) {
        AlertDialog(
            onDismissRequest = { showAbout = false },
            confirmButton = {
                TextButton(onClick = { showAbout = false }) {
                    Text(s[R.string.about_close], color = VavilonColors.amber)
                }
            },
            title = {
                Column(horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.fillMaxWidth()) {
                    Image(
                        painter = painterResource(R.drawable.ic_brand_logo),
                        contentDescription = s[R.string.brand_cd],
                        modifier = Modifier.size(64.dp),
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(s[R.string.app_name], style = MaterialTheme.typography.titleLarge)
                    // The version line passes both the version name and the version code, so the
                    // about_version format is expected to take two arguments in that order.
                    Text(s.fmt(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE),
                        color = VavilonColors.parchmentDim, style = MaterialTheme.typography.bodySmall)
                }
            },
            text = {
                Column {
                    Text(s[R.string.about_body], style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(10.dp))
                    Text(s[R.string.about_credits], color = VavilonColors.amberSoft,
                        style = MaterialTheme.typography.titleMedium)
                    Text(s[R.string.about_credits_body], color = VavilonColors.parchmentDim,
                        style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(10.dp))
                    // Ссылка на политику конфиденциальности.
                    Text(s[R.string.privacy],
                        modifier = Modifier.clickable {
                            // With no app to handle the link, the tap does nothing.
                            try {
                                ctx.startActivity(Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://studio.example/privacy.html")))
                            } catch (_: ActivityNotFoundException) {}
                        },
                        color = VavilonColors.amber,
                        style = MaterialTheme.typography.labelMedium)
                    Spacer(Modifier.height(10.dp))
                    Text(s[R.string.made_in], color = VavilonColors.lavender,
                        style = MaterialTheme.typography.labelMedium)
                }
            },
            containerColor = VavilonColors.indigo,
        )
    }

    if (confirmReset) {
        // Drawn while confirmReset is true; an outside tap, the cancel button and the confirm
        // button all clear the flag, and only the confirm path launches the reset.
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch { resetFindings(dao) }
                        confirmReset = false
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = VavilonColors.error,
                        contentColor = VavilonColors.coal,
                    ),
                ) {
                    // In the confirm handler the flag is cleared right after launch, so the dialog
                    // closes at once while resetFindings is still running; the screen shows no
                    // progress or result of the clear.
                    Text(s[R.string.reset_yes])
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmReset = false }) {
                    Text(s[R.string.reset_no], color = VavilonColors.lavender)
                }
            },
            title = { Text(s[R.string.reset_title]) },
            text = { Text(s[R.string.reset_text]) },
            containerColor = VavilonColors.indigo,
        )
    }
}

/**
 * Clears every finding and every bookmark (clearLibrary).
 */
private suspend fun resetFindings(dao: LibraryDao) {
    // Suspends until clearLibrary returns; this wrapper adds nothing else, so callers see whatever
    // clearLibrary does with the dao.
    clearLibrary(dao)
}
