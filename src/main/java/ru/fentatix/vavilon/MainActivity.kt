/*
 * Runs the whole app UI in one activity, with an enum holding the current screen and navigation
 * done by assigning that enum from screen callbacks. The open book address, the hall position, the
 * search hits and the text-search variant live as remembered state inside setContent. They are
 * passed down to the screens and changed through their callbacks, so a screen's result is
 * available when the user returns to another screen. Background sound starts only when the user
 * leaves the splash. The lifecycle hooks pause and resume it, and the Back key either maps to a
 * fixed parent screen or opens an exit confirmation dialog.
 */
package ru.fentatix.vavilon

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.math.BigInteger
import ru.fentatix.vavilon.core.BabelLatin
import ru.fentatix.vavilon.core.BabelSearch
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.sound.AudioEngine
import ru.fentatix.vavilon.ui.BookPickScreen
import ru.fentatix.vavilon.ui.BookScreen
import ru.fentatix.vavilon.ui.CatalogScreen
import ru.fentatix.vavilon.ui.HallPanoramaScreen
import ru.fentatix.vavilon.ui.HomeScreen
import ru.fentatix.vavilon.ui.ReaderScreen
import ru.fentatix.vavilon.ui.SeekerScreen
import ru.fentatix.vavilon.ui.SettingsScreen
import ru.fentatix.vavilon.ui.SplashScreen
import ru.fentatix.vavilon.ui.VavilonColors
import ru.fentatix.vavilon.ui.VavilonTheme
import ru.fentatix.vavilon.ui.appStrings
import ru.fentatix.vavilon.ui.LocalStrings

/**
 * The only entry activity here, with no fragments and no navigation library, so every screen
 * change happens by recomposing the when block below.
 */
class MainActivity : ComponentActivity() {

    // Фоновый звук ставится на паузу при сворачивании приложения и возобновляется при возврате.
    override fun onStop() {
        super.onStop()
        // Runs after super.onStop(), so the pause happens once the activity is already invisible,
        // which covers both going home and switching to another app.
        AudioEngine.pauseForBackground()
    }
    override fun onStart() {
        super.onStart()
        // Also runs on the first start, before any AudioEngine.start call from the splash
        // callbacks, so AudioEngine has to tolerate a resume before it has started.
        AudioEngine.resumeFromBackground()
    }

    /**
     * There is no back stack, so each screen's Back target is hard-coded in BackHandler or stored
     * in previousScreen, and only BOOK remembers where it was opened from.
     */
    private enum class Screen { SPLASH, HOME, READER, SEEKER, WALK, PICK, BOOK, CATALOG, SETTINGS }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException unless the manifest declares VavilonApp as the
        // application class, and db and prefs are reached only through it.
        val app = application as VavilonApp
        // One DAO instance is shared by the observed flows, SettingsScreen and BookScreen.
        val dao = app.db.dao()
        setContent {
            VavilonTheme {
                // Язык интерфейса; строки для всех экранов раздаются через LocalStrings.
                var language by remember { mutableStateOf(app.prefs.language) }
                // Keyed on language, so a language change from the splash or from Settings
                // rebuilds the string table and recomposes every screen that reads LocalStrings.
                val strings = remember(language) { appStrings(this@MainActivity, language) }
                // The provider wraps the screens and the exit dialog alike, so all of them see the
                // same language.
                CompositionLocalProvider(LocalStrings provides strings) {
                // All state here uses remember, not rememberSaveable, so it goes back to these
                // defaults (SPLASH, page 1/1/1) whenever the activity is recreated.
                var screen by remember { mutableStateOf(Screen.SPLASH) }
                // Адрес открытой книги.
                var address by remember { mutableStateOf(HexAddress(1, 1, 1, book = 1, page = 1)) }
                // Экран, на который возвращает «Назад» из книги.
                var previousScreen by remember { mutableStateOf(Screen.SEEKER) }
                var showExitDialog by remember { mutableStateOf(false) }
                // Находки поиска и индекс открытой из них; -2 — открыта страница, найденная по тексту.
                var hits by remember { mutableStateOf(emptyList<HexAddress>()) }
                // -1 means the book was not opened from a hit, -2 means a page found by text, and
                // 0 or more is an index into hits; with -1 the next-hit target is hits[0], so next
                // jumps to the first hit of the last search.
                var hitIndex by remember { mutableStateOf(-1) }
                // Запрос, по которому получены находки; подсвечивается в книге.
                var query by remember { mutableStateOf("") }
                // Вставленный текст найденной страницы и его смещение.
                var insert by remember { mutableStateOf<String?>(null) }
                // Only read while insert is non-null; the -1 default is what BookScreen receives
                // otherwise.
                var offset by remember { mutableStateOf(-1) }
                // Текущий текст поиска, переживает переход SeekerScreen↔BookScreen.
                var searchText by remember { mutableStateOf("") }
                // Номер варианта страницы, найденной по тексту.
                var variant by remember { mutableStateOf(BigInteger.ZERO) }
                // Адрес, на котором стоят холл-панорама, выбор книги и поиск.
                var hall by remember { mutableStateOf(HexAddress(1, 1, 1)) }
                // true — тур запущен повторно из Настроек.
                var tourReplay by remember { mutableStateOf(false) }
                // Read once on first composition, so writes to prefs.tourDone later in the same
                // session do not change the splash.
                val tourDone = remember { app.prefs.tourDone }
                // Both flows start as empty lists until Room emits, and collection stops while the
                // activity is below STARTED.
                val findings by dao.observeFindings().collectAsStateWithLifecycle(emptyList())
                val bookmarks by dao.observeBookmarks().collectAsStateWithLifecycle(emptyList())
                // «Назад» на главном экране спрашивает о выходе, из книги — возвращает на предыдущий экран.
                BackHandler(enabled = screen != Screen.SPLASH) {
                    when (screen) {
                        Screen.HOME -> showExitDialog = true
                        // previousScreen is set by whichever callback opened the book, so this
                        // returns to HOME, WALK or SEEKER.
                        Screen.BOOK -> screen = previousScreen
                        // PICK returns to the walk rather than home because it is entered only
                        // from the hall panorama; the else branch sends READER, SEEKER, WALK,
                        // CATALOG and SETTINGS straight home.
                        Screen.PICK -> screen = Screen.WALK
                        else -> screen = Screen.HOME
                    }
                }
                // safeDrawingPadding keeps every screen and the dialog host clear of system bars,
                // cutouts and the keyboard.
                Box(modifier = Modifier.safeDrawingPadding(), contentAlignment = Alignment.TopStart) {
                    when (screen) {
                        // tourReplay overrides tourDone, so a replay from Settings shows the tour
                        // even after it was marked done.
                        Screen.SPLASH -> SplashScreen(
                            tourDone = tourDone && !tourReplay,
                            language = language,
                            onLanguageChange = { lang ->
                                app.prefs.language = lang
                                language = lang
                            },
                            onEnter = {
                                AudioEngine.start(this@MainActivity)
                                tourReplay = false
                                screen = Screen.HOME
                            },
                            onTourDone = { watched ->
                                AudioEngine.start(this@MainActivity)
                                // Отметку о туре пишем только при первом показе, не при повторе из Настроек.
                                if (!tourReplay) app.prefs.tourDone = watched
                                screen = Screen.HOME
                            },
                        )
                        // HomeScreen only reads the findings and bookmarks; opening a raw address
                        // is the only way it changes book state.
                        Screen.HOME -> HomeScreen(
                            findings = findings,
                            bookmarks = bookmarks,
                            onRead = { screen = Screen.READER },
                            onSeek = { screen = Screen.SEEKER },
                            onWalk = { screen = Screen.WALK },
                            onCatalog = { screen = Screen.CATALOG },
                            onSettings = { screen = Screen.SETTINGS },
                            onOpenAddress = { raw ->
                                HexAddress.parse(raw)?.let {
                                    // Без книги и страницы в адресе открываем первую.
                                    address = it.copy(book = it.book ?: 1, page = it.page ?: 1)
                                    // Setting previousScreen before the screen change makes Back
                                    // from the book return to HOME.
                                    previousScreen = Screen.HOME
                                    hitIndex = -1
                                    insert = null
                                    // Clearing hitIndex and insert keeps a highlight or an
                                    // inserted text from an earlier search off a page opened by
                                    // typed address; an address that fails to parse is ignored and
                                    // the screen stays HOME.
                                    screen = Screen.BOOK
                                }
                            },
                        )
                        // SettingsScreen gets the DAO itself, and language changes are written to
                        // prefs before the state, so a restart keeps them.
                        Screen.SETTINGS -> SettingsScreen(
                            dao = dao,
                            onBack = { screen = Screen.HOME },
                            language = language,
                            onLanguageChange = { lang ->
                                app.prefs.language = lang
                                language = lang
                            },
                            onShowTour = {
                                tourReplay = true
                                screen = Screen.SPLASH
                            },
                        )
                        // hall is shared with the walk and the seeker, so all three stay on the
                        // same hall position.
                        Screen.PICK -> BookPickScreen(
                            hall = hall,
                            onBack = { screen = Screen.WALK },
                            onPick = { picked ->
                                address = picked
                                previousScreen = Screen.WALK
                                hitIndex = -1
                                insert = null
                                screen = Screen.BOOK
                            },
                        )
                        // Storing each hall change in hall lets a return from PICK or BOOK
                        // resume at the same spot.
                        Screen.WALK -> HallPanoramaScreen(
                            hall = hall,
                            onHallChanged = { hall = it },
                            onOpenBook = { picked ->
                                address = picked
                                previousScreen = Screen.WALK
                                hitIndex = -1
                                insert = null
                                screen = Screen.BOOK
                            },
                            onPickBook = { screen = Screen.PICK },
                            onExitHome = { screen = Screen.HOME },
                        )
                        // CatalogScreen and ReaderScreen take only a Back callback and share no
                        // state with the rest.
                        Screen.CATALOG -> CatalogScreen(
                            onBack = { screen = Screen.HOME },
                        )
                        Screen.READER -> ReaderScreen(
                            onBack = { screen = Screen.HOME },
                        )
                        // While hitIndex is -2, hits.getOrNull(-1) is null, so nextHit is always
                        // null for a page found by text and babelNext carries the next action
                        // instead. Highlighting is passed only for hitIndex >= 0, and offset is
                        // forced to -1 whenever insert is null.
                        Screen.BOOK -> BookScreen(
                            address = address,
                            dao = dao,
                            nextHit = hits.getOrNull(hitIndex + 1),
                            babelNext = hitIndex == -2 && searchText.isNotBlank(),
                            // Для страницы, найденной по тексту, ищем следующий вариант; иначе — следующую находку.
                            onNextHit = {
                                if (hitIndex == -2) {
                                    // With a blank search text there is no text to place again, so
                                    // the tap does nothing.
                                    if (searchText.isNotBlank()) {
                                        // Example: opened with variant 0, the first tap asks both
                                        // finders for variant 1, and the next successful tap asks
                                        // for variant 2.
                                        val nextVariant = variant.add(BigInteger.ONE)
                                        // BabelSearch is tried first and BabelLatin only when it
                                        // returns null, so a text either finder can place gets a
                                        // page.
                                        val found = BabelSearch.findPage(searchText, nextVariant)
                                            ?: BabelLatin.findPage(searchText, nextVariant)
                                        // When both finders return null, variant, address and
                                        // insertion stay as they were, so the next tap asks for
                                        // the same variant again.
                                        if (found != null) {
                                            // variant advances only together with a found page, so
                                            // it always matches the page on screen.
                                            variant = nextVariant
                                            address = found.address
                                            insert = found.inserted
                                            offset = found.offset
                                        }
                                    }
                                } else {
                                    // At the last hit getOrNull returns null and the tap does
                                    // nothing; with 3 hits and hitIndex 2, the index 3 is past the
                                    // end.
                                    hits.getOrNull(hitIndex + 1)?.let {
                                        // hitIndex is advanced before the address changes, so the
                                        // next composition computes nextHit from the new position
                                        // and keeps highlighting on, since the index is now 0 or
                                        // more.
                                        hitIndex += 1
                                        address = it
                                    }
                                }
                            },
                            highlightQuery = if (hitIndex >= 0) query else null,
                            babelInsert = insert,
                            babelOffset = if (insert != null) offset else -1,
                            onBack = { screen = previousScreen },
                        )
                        // onHitsChanged only stores the list and its query without leaving the
                        // screen. onOpenBook takes hitIndex from hits.indexOf, which gives -1 for
                        // an address outside the list and so turns highlighting off.
                        Screen.SEEKER -> SeekerScreen(
                            hall = hall,
                            babelQueryIn = searchText,
                            onHallChanged = { hall = it },
                            onOpenBook = { addr ->
                                address = addr
                                previousScreen = Screen.SEEKER
                                hitIndex = hits.indexOf(addr)
                                insert = null
                                screen = Screen.BOOK
                            },
                            onHitsChanged = { list, q ->
                                hits = list
                                query = q
                            },
                            onBabelOpen = { addr, ins, off, babelVariant ->
                                address = addr
                                previousScreen = Screen.SEEKER
                                hitIndex = -2
                                variant = babelVariant
                                insert = ins
                                offset = off
                                screen = Screen.BOOK
                            },
                            onBabelQueryChanged = { searchText = it },
                            onExitHome = { screen = Screen.HOME },
                        )
                    }
                    // Диалог подтверждения выхода.
                    if (showExitDialog) {
                        // Only Yes calls finish(); a tap outside the dialog and No both just clear
                        // the flag and leave the user on the home screen.
                        AlertDialog(
                            onDismissRequest = { showExitDialog = false },
                            title = { Text(strings.get(R.string.exit_title)) },
                            text  = { Text(strings.get(R.string.exit_text)) },
                            confirmButton = {
                                Button(onClick = { finish() }) { Text(strings.get(R.string.exit_yes)) }
                            },
                            dismissButton = {
                                TextButton(onClick = { showExitDialog = false }) { Text(strings.get(R.string.exit_no), color = VavilonColors.lavender) }
                            },
                            containerColor = VavilonColors.indigo,
                        )
                    }
                }
                }
            }
        }
    }
}
