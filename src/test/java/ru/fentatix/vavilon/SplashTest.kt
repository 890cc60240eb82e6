/*
 * Drives the first screens through the UI: the three-page tour and its don't-show-again box, the
 * language chips in the tour and in settings, the stored-language fallback, the reading room and
 * the catalogue. Each test sets prefs before starting or launches fresh, then checks prefs after
 * UI actions to tie what shows to what is stored.
 */
package ru.fentatix.vavilon

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.fentatix.vavilon.core.Language
import ru.fentatix.vavilon.data.LibraryPrefs

/** Splash and tour, the languages, the reading room and the catalogue. */
class SplashTest : AppTest() {
    /**
     * Walks the tour to its start button, checking pages 2 and 3 on the way; onNode needs exactly
     * one toggleable, the box on page 3, ticked only when [skipNext].
     */
    private fun finishTour(skipNext: Boolean) {
        click(R.string.tour_next)
        rule.onNodeWithText(s(R.string.tour_title_2)).assertExists()
        click(R.string.tour_next)
        rule.onNodeWithText(s(R.string.tour_text_3)).assertExists()
        if (skipNext) rule.onNode(isToggleable()).performClick()
        click(R.string.tour_start)
    }

    @Test fun theTourRunsThreePagesAndItsBoxDecidesWhetherItShowsAgain() {
        launch()
        finishTour(skipNext = true)
        rule.onNodeWithText(s(R.string.my_findings)).assertExists()
        assertTrue(app.prefs.tourDone)

        // After recreating the activity with the box left unticked, finishing the tour must not
        // set tourDone.
        app.prefs.tourDone = false
        scenario.recreate()
        finishTour(skipNext = false)
        assertFalse(app.prefs.tourDone)
    }

    @Test fun aLanguageChipSwitchesEveryTextAtOnceAndHoldsAfterARestart() {
        launch()
        rule.onNodeWithText("EN").performClick()
        assertEquals(Language.EN, app.prefs.language)
        rule.onNodeWithText(s(R.string.tour_title_1)).assertExists()
        // The literal checks that the resolved title itself is now English, not only that a
        // matching node exists.
        assertEquals("An endless library", s(R.string.tour_title_1))

        // A restart with tourDone set goes straight to the quote; the IT chip in settings must
        // then rename the settings title and, after back, the home screen.
        scenario.close()
        app.prefs.tourDone = true
        launch()
        click(R.string.enter_hall)
        click(R.string.settings)
        rule.onNodeWithText("IT").performClick()
        rule.onNodeWithText("Impostazioni").assertExists()
        back()
        rule.onNodeWithText("Le mie scoperte").assertExists()
    }

    @Test fun anUnknownStoredLanguageReadsAsRussian() {
        val context = ApplicationProvider.getApplicationContext<VavilonApp>()
        // commit writes synchronously, so the LibraryPrefs built next reads the unknown code DE
        // and must fall back to RU, as Language.of(null) does.
        context.getSharedPreferences("vavilon_prefs", 0).edit().putString("language", "DE").commit()
        assertEquals(Language.RU, LibraryPrefs(context).language)
        assertEquals(Language.RU, Language.of(null))
    }

    @Test fun theReadingRoomShowsTheHallsTextOfTheLanguage() {
        app.prefs.language = Language.FR
        startAtHome()
        click(R.string.read)
        // Line index 1 of the French hall text must appear as a node; "III." is a later heading,
        // reached only by scrolling.
        val text = app.resources.openRawResource(R.raw.halls_content_fr).bufferedReader().readLines()
        rule.onNodeWithText(text[1]).assertExists()
        rule.onNodeWithText("III.").performScrollTo().assertExists()
        rule.onNodeWithContentDescription(s(R.string.hall_candle_cd)).assertExists()
        rule.onNodeWithContentDescription(s(R.string.book_candle_cd)).performScrollTo().assertExists()
        rule.onNodeWithText(s(R.string.about_credits_body)).performScrollTo().assertExists()
    }

    @Test fun eachCataloguePullShowsANewTitleAndVolumeInTheLanguage() {
        app.prefs.language = Language.EN
        startAtHome()
        click(R.string.catalog)
        // Whole-text match: a Roman numeral volume, shelf 1–5, and cell 1–9, 10–39 or 40, so cells
        // 0 and 41 fail.
        val volume = Regex("Volume [IVXLCDM]+ · shelf [1-5] · cell ([1-9]|[1-3][0-9]|40)")
        fun pull(): List<String> {
            click(R.string.catalog_pull)
            return texts()
        }
        val first = pull()
        val second = pull()
        assertTrue(first.any { volume.matches(it) })
        // Two pulls must leave different screen texts, not just a valid volume line.
        assertNotEquals(first, second)
    }
}
