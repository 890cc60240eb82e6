package ru.fentatix.vavilon

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fentatix.vavilon.ui.appStrings

/** MainActivity started in Robolectric, on a phone-sized screen, with the real app, database and prefs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp-hdpi")
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    val app: VavilonApp get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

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

    /** Waits for work off the main thread (Room, the hall scan) to show [text]. */
    fun awaitText(text: String, substring: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
}
