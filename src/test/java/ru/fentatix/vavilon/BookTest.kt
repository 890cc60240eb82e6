/*
 * Runs the book page end to end in the live activity. Each test first writes rows to Room through
 * the DAO with runBlocking, then drives Home and the page screen by their visible texts and checks
 * both what is shown and what is stored. openFromHome writes a bookmark before launching, so the
 * page is reached by tapping its Home entry, and Back from the page lands on Home. All tests rely
 * on AppTest's launch, click and awaitText, and every click needs a launched activity.
 */
package ru.fentatix.vavilon

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.core.Language
import ru.fentatix.vavilon.core.MeaningPages
import ru.fentatix.vavilon.core.TextGen
import ru.fentatix.vavilon.data.BookmarkEntity
import ru.fentatix.vavilon.data.FindingEntity

/** Book page, findings, bookmarks, the Home lists and Back. */
class BookTest : AppTest() {
    /**
     * The first meaning page gives an address whose screen is expected to show meaning.text rather
     * than generated noise.
     */
    private val meaning = MeaningPages.all().first()
    /**
     * A getter, so the DAO is read from the app at each use, not when the test instance is built.
     */
    private val dao get() = app.db.dao()

    /** Home lists [address] as a bookmark; a tap on it opens that page. */
    private fun openFromHome(address: HexAddress) {
        // The row is written before startAtHome so Home can list it, and awaitText then waits for
        // the list to load off the main thread.
        runBlocking { dao.putBookmark(BookmarkEntity(address.fullString(), "preview", 1L)) }
        startAtHome()
        awaitText(address.fullString())
        rule.onNodeWithText(address.fullString()).performClick()
    }

    @Test fun homeListsNewestFirstAndOpensTheTappedPage() {
        val older = HexAddress(5, 2, 3, book = 7, page = 9)
        val newer = HexAddress(6, 1, 1, book = 1, page = 2)
        runBlocking {
            dao.putFinding(FindingEntity(older.fullString(), "old words", false, 1_000L))
            dao.putFinding(FindingEntity(newer.fullString(), "new words", true, 2_000L))
        }
        startAtHome()
        awaitText("old words")
        // Compares top edges in root coordinates, so a smaller value means higher on screen: the
        // finding with timestamp 2000 must sit above the one with 1000.
        val top = { text: String -> rule.onNodeWithText(text, substring = true).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("new words") < top("old words"))
        // Only the newer finding is stored with the meaning flag set, so the badge must appear for
        // it.
        rule.onNodeWithText(s(R.string.meaning_badge), substring = true).assertExists()
        // No bookmark was written in this test, so the bookmark list shows its empty text.
        rule.onNodeWithText(s(R.string.bookmarks_empty)).assertExists()
        rule.onNodeWithText(older.fullString(), substring = true).performClick()
        awaitText(older.fullString())
        // The opened page must show the first line that TextGen generates for that address in
        // Russian.
        rule.onNodeWithText(TextGen.noisePage(older, Language.RU).first()).assertExists()
    }

    @Test fun meaningPageSavesAMeaningFindingAndTogglesBack() {
        openFromHome(meaning.address)
        awaitText(meaning.text)
        rule.onNodeWithText(s(R.string.meaning_line).replace("%1\$s", meaning.author)).assertExists()
        rule.onNodeWithText("{VAVILON_BANNER}").assertDoesNotExist()

        click(R.string.save)
        awaitText(s(R.string.saved_findings))
        val stored = runBlocking { dao.observeFindings().first() }
        // Saving must leave exactly one finding, for this address, with its meaning flag set.
        assertEquals(listOf(meaning.address.fullString() to true), stored.map { it.address to it.isMeaning })

        back()
        awaitText(s(R.string.meaning_badge), substring = true)
        // The address can appear in more than one node, so the first match is tapped.
        rule.onAllNodesWithText(meaning.address.fullString(), substring = true)[0].performClick()
        awaitText(s(R.string.saved_findings))
        // The saved-findings button works as a toggle: a click removes the finding and the label
        // returns to Save.
        click(R.string.saved_findings)
        awaitText(s(R.string.save))
        assertFalse(runBlocking { dao.isFinding(meaning.address.fullString()) })
    }

    @Test fun bookmarkTogglesAndPagingStaysWithinTheBook() {
        val first = HexAddress(1, 1, 1, book = 1, page = 1)
        openFromHome(first)
        // openFromHome stored a bookmark, so the page opens marked, and one click removes it.
        awaitText(s(R.string.bookmarked))
        click(R.string.bookmarked)
        awaitText(s(R.string.bookmark))
        assertFalse(runBlocking { dao.isBookmark(first.fullString()) })

        // On page 1 there is nothing before it, so both backward buttons are disabled.
        rule.onNodeWithText("◀").assertIsNotEnabled()
        rule.onNodeWithText("−10").assertIsNotEnabled()
        rule.onNodeWithText("▶").performClick()
        rule.onNodeWithText(first.copy(page = 2).fullString()).assertExists()
        rule.onNodeWithText(TextGen.noisePage(first.copy(page = 2), Language.RU).first()).assertExists()
        // From page 2, forty +10 steps reach 402. +10 is then disabled because 412 would pass the
        // end, while ▶ still works.
        repeat(40) { rule.onNodeWithText("+10").performClick() }
        rule.onNodeWithText("+10").assertIsNotEnabled()
        rule.onNodeWithText("▶").assertIsEnabled()
        rule.onNodeWithText("402").assertExists()
        // Eight single steps from 402 reach 410, after which ▶ is disabled, so 410 is the last
        // page of a book.
        repeat(8) { rule.onNodeWithText("▶").performClick() }
        rule.onNodeWithText("▶").assertIsNotEnabled()
        rule.onNodeWithText(first.copy(page = 410).fullString()).assertExists()
    }

    @Test fun shareSendsTheAddressAndCopyPutsItOnTheClipboard() {
        val page = HexAddress(3, 4, 5, book = 6, page = 7)
        openFromHome(page)
        awaitText(page.fullString())
        click(R.string.share)
        // Robolectric records the started activity instead of showing it, and the chooser carries
        // the ACTION_SEND intent in EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Страница из Вавилона: " + page.fullString()))
        click(R.string.copy_address)
        // The copy button puts the bare address, with no prefix, into the first clip item.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(page.fullString(), clip.getItemAt(0).text.toString())
    }

    @Test fun backReturnsToTheOpenerAndHomeAsksBeforeLeaving() {
        openFromHome(HexAddress(2, 2, 2, book = 2, page = 2))
        awaitText(s(R.string.copy_address))
        back()
        // The first Back returns to Home, the screen that opened the page.
        awaitText(s(R.string.my_findings))
        back()
        // Back on Home asks first: answering no keeps the activity running, and answering yes
        // finishes it.
        rule.onNode(isDialog()).assertExists()
        click(R.string.exit_no)
        rule.onNode(isDialog()).assertDoesNotExist()
        scenario.onActivity { assertFalse(it.isFinishing) }
        back()
        click(R.string.exit_yes)
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
