package ru.fentatix.vavilon

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fentatix.vavilon.sound.AudioEngine
import ru.fentatix.vavilon.ui.appStrings

/** MainActivity started in Robolectric, on a phone-sized screen, with the real app, database and prefs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp-hdpi")
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    val app: VavilonApp get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    /** AudioEngine is one object for the whole test run: each test starts it afresh, as a new process would. */
    @Before fun freshAudioEngine() {
        AudioEngine::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(null, false)
    }

    /** The text of [id] in the app's current language. */
    fun s(id: Int): String = appStrings(app, app.prefs.language)[id]

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Starts past the tour and enters Home. */
    fun startAtHome() {
        app.prefs.tourDone = true
        launch()
        click(R.string.enter_hall)
    }

    fun click(id: Int) = rule.onNodeWithText(s(id)).performClick()

    fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Every text the screen shows. */
    fun texts(): List<String> = styledTexts().map { it.text }

    /** Every text the screen shows, with its styles (the book's highlights). */
    fun styledTexts(): List<AnnotatedString> {
        fun walk(node: SemanticsNode): List<AnnotatedString> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty() + node.children.flatMap(::walk)
        return walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    /** Waits for work off the main thread (Room, the hall scan) to show [text]. */
    fun awaitText(text: String, substring: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
}
