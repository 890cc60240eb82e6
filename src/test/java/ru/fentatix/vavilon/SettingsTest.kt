/*
 * Covers the settings screen with the shared launch and click helpers. Each action is checked
 * against the stored prefs, the Room DAO, or the intent that Robolectric records. The reset test
 * writes rows before opening the screen and polls the DAO after confirming, so it passes only once
 * both lists are empty.
 */
package ru.fentatix.vavilon

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.fentatix.vavilon.data.BookmarkEntity
import ru.fentatix.vavilon.data.FindingEntity

/** Settings. */
class SettingsTest : AppTest() {
    private fun openSettings() {
        startAtHome()
        click(R.string.settings)
    }

    /**
     * Cards can lie below the visible area, so each one is scrolled to before it is clicked.
     */
    private fun tapCard(id: Int) = rule.onNodeWithText(s(id)).performScrollTo().performClick()

    @Test fun aboutShowsTheVersionAndThePrivacyLinkOpensAView() {
        openSettings()
        tapCard(R.string.about)
        rule.onNode(isDialog()).assertExists()
        rule.onNodeWithText(s(R.string.about_version).replace("%1\$s", "1.1.0").replace("%2\$d", "32")).assertExists()
        click(R.string.privacy)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Only the link's scheme is checked, not the full address.
        assertTrue(view.data.toString().startsWith("https://"))
        click(R.string.about_close)
        rule.onNode(isDialog()).assertDoesNotExist()
    }

    @Test fun switchesAndSlidersAreStoredInStepsOfFive() {
        openSettings()
        // Sliders are found by their range info: value 50 on 0..100 with 19 steps between the
        // ends, which gives 21 positions five apart.
        val sliders = rule.onAllNodes(hasProgressBarRangeInfo(androidx.compose.ui.semantics.ProgressBarRangeInfo(50f, 0f..100f, 19)))
        // A request for 47 must be stored and shown as 45, the nearest step of five.
        sliders[0].performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(47f) }
        assertEquals(45, app.prefs.soundAtmosphereVolume)
        rule.onNodeWithText("45%").assertExists()
        // The second toggleable node is music, and switching it off must leave atmosphere on.
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        assertFalse(app.prefs.soundMusic)
        assertTrue(app.prefs.soundAtmosphere)
    }

    @Test fun showTourReplaysTheTourAndLeavesTheFlagAlone() {
        openSettings()
        tapCard(R.string.show_tour)
        click(R.string.tour_next)
        click(R.string.tour_next)
        // Two Next taps and then Start end the replayed tour on Home, and the tour-done flag stays
        // true.
        click(R.string.tour_start)
        rule.onNodeWithText(s(R.string.my_findings)).assertExists()
        assertTrue(app.prefs.tourDone)
    }

    @Test fun resetAsksThenClearsEveryFindingAndBookmark() {
        val dao = app.db.dao()
        runBlocking {
            dao.putFinding(FindingEntity("001-1-01 · кн.1 · стр.1", "a", false, 1L))
            dao.putBookmark(BookmarkEntity("001-1-01 · кн.1 · стр.2", "b", 2L))
        }
        openSettings()
        tapCard(R.string.reset_findings)
        click(R.string.reset_no)
        // Answering no leaves the one stored finding in place.
        assertEquals(1, runBlocking { dao.observeFindings().first() }.size)
        tapCard(R.string.reset_findings)
        click(R.string.reset_yes)
        // Polls until both findings and bookmarks are empty, because the clear is not finished
        // when the click returns.
        rule.waitUntil(5_000) { runBlocking { dao.observeFindings().first().isEmpty() && dao.observeBookmarks().first().isEmpty() } }
        back()
        rule.onNodeWithText(s(R.string.findings_empty)).assertExists()
        rule.onNodeWithText(s(R.string.bookmarks_empty)).assertExists()
    }
}
