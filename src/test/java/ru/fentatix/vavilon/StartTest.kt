/*
 * Checks the first screen shown: with tourDone unset, the tour's first page; with it set, the
 * quote, from which entering the hall leads to the home screen's findings.
 */
package ru.fentatix.vavilon

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

/** The start: MainActivity through VavilonApp, the tour on a first start, the quote later. */
class StartTest : AppTest() {
    @Test fun firstStartShowsTheTour() {
        launch()
        rule.onNodeWithText(s(R.string.tour_title_1)).assertIsDisplayed()
        rule.onNodeWithText(s(R.string.tour_text_1)).assertIsDisplayed()
    }

    @Test fun laterStartShowsTheQuoteAndEnterLeadsHome() {
        app.prefs.tourDone = true
        launch()
        rule.onNodeWithText(s(R.string.splash_quote)).assertIsDisplayed()
        click(R.string.enter_hall)
        rule.onNodeWithText(s(R.string.my_findings)).assertIsDisplayed()
    }
}
