package ru.fentatix.vavilon

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fentatix.vavilon.ui.appStrings

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp-hdpi")
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<VavilonApp>()
    private fun s(id: Int) = appStrings(app, app.prefs.language)[id]

    @Test fun firstStartShowsTheTour() {
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText(s(R.string.tour_title_1)).assertIsDisplayed()
        rule.onNodeWithText(s(R.string.tour_text_1)).assertIsDisplayed()
    }

    @Test fun laterStartShowsTheQuoteAndEnterLeadsHome() {
        app.prefs.tourDone = true
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText(s(R.string.splash_quote)).assertIsDisplayed()
        rule.onNodeWithText(s(R.string.enter_hall)).performClick()
        rule.onNodeWithText(s(R.string.my_findings)).assertIsDisplayed()
    }
}
