/*
 * Drives the seeker screen in the running app and checks it against direct calls into the search
 * code. Each UI test computes the expected hit or page with BookSearch, BabelSearch or BabelLatin,
 * then asserts that the screen shows the same address. Fields are found by their label and
 * scrolled into view before use, and highlighting is read back from the span styles in the
 * semantics tree. The last two tests call normalize, findPage and pageLines with no UI at all.
 */
package ru.fentatix.vavilon

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.fentatix.vavilon.core.BabelLatin
import ru.fentatix.vavilon.core.BabelSearch
import ru.fentatix.vavilon.core.BookSearch
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.core.Language
import ru.fentatix.vavilon.core.MeaningPages

/** The seeker: hall scan, BABEL and go to an address. */
class SeekerTest : AppTest() {
    /**
     * Requiring a set-text action as well as the label picks the editable field, not some other
     * node that shows the same text.
     */
    private fun field(label: Int): SemanticsNodeInteraction =
        rule.onNode(hasSetTextAction() and hasText(s(label))).performScrollTo()

    private fun tap(id: Int) = rule.onNodeWithText(s(id)).performScrollTo().performClick()

    private fun openSeeker() {
        startAtHome()
        click(R.string.seek)
    }

    /** The text the book shows highlighted, line by line. */
    private fun highlighted(): String = styledTexts().joinToString("") { t ->
        t.spanStyles.joinToString("") { t.text.substring(it.start, it.end) }
    }

    @Test fun hallScanOpensTheFirstHitHighlightedAndNextStepsOn() {
        val first = HexAddress(1, 1, 1, book = 1, page = 1)
        val hits = mutableListOf<BookSearch.Hit>()
        // The scan is run directly with the lowercase query to get the expected hits, and this
        // hall must yield exactly MAX_HITS of them.
        kotlinx.coroutines.runBlocking {
            BookSearch.searchHall(first.hall, "ра", Language.RU, onProgress = { _, _ -> }, onHit = { hits += it })
        }
        assertEquals(BookSearch.MAX_HITS, hits.size)
        openSeeker()
        // The typed query starts with a capital, while the expected hits came from lowercase "ра",
        // so the screen must match without regard to case to land on hits[0].
        field(R.string.scan_field_label).performTextInput("Ра")
        tap(R.string.scan_start)
        awaitText(s(R.string.copy_address))
        rule.onNodeWithText(hits[0].address.fullString()).assertExists()
        // The joined highlight, cut into pairs, must be all "ра". The isNotEmpty check is needed
        // because all() is true for an empty highlight.
        assertTrue(highlighted().isNotEmpty() && highlighted().lowercase().chunked(2).all { it == "ра" })
        // Next moves to the second hit of the same list.
        click(R.string.next)
        rule.onNodeWithText(hits[1].address.fullString()).assertExists()
        back()
        rule.onNodeWithText(s(R.string.seek_title)).assertExists()
    }

    @Test fun shortQueryStartsNothingStopEndsAScanAndNoHitOffersBabel() {
        openSeeker()
        field(R.string.scan_field_label).performTextInput("щ")
        tap(R.string.scan_start)
        // A single letter is too short, so Start does nothing and no Stop button appears.
        rule.onNodeWithText(s(R.string.scan_stop)).assertDoesNotExist()

        // performTextInput appends, so the field now holds "щщ", which is long enough to start a
        // scan.
        field(R.string.scan_field_label).performTextInput("щ")
        tap(R.string.scan_start)
        tap(R.string.scan_stop)
        rule.onNodeWithText(s(R.string.scan_start)).assertExists()

        tap(R.string.scan_start)
        // A full scan for "щщ" finds nothing, and the screen then offers to hand the query to the
        // BABEL search, with the query written into the offer.
        val offer = s(R.string.scan_to_babel).replace("%1\$s", "щщ")
        awaitText(offer)
        rule.onNodeWithText(s(R.string.scan_nothing)).assertExists()
        rule.onNodeWithText(offer).performScrollTo().performClick()
        // Tapping the offer copies the query into the BABEL field.
        field(R.string.babel_field_label).assert(hasText("щщ"))
    }

    @Test fun babelOpensThePhraseHighlightedAndNextGivesAnotherVariant() {
        openSeeker()
        val phrase = "книга песка"
        field(R.string.babel_field_label).performTextInput(phrase)
        tap(R.string.babel_find)
        awaitText(s(R.string.copy_address))
        // findPage with no variant must match the first Find, and BigInteger.ONE must match the
        // page after Next.
        val found = BabelSearch.findPage(phrase)!!
        // The page is identified by the book and page part of the card's address text.
        rule.onNodeWithText(" · кн.${found.address.book} · стр.${found.address.page}", substring = true).assertExists()
        assertEquals(phrase, highlighted())

        click(R.string.next)
        val second = BabelSearch.findPage(phrase, BigInteger.ONE)!!
        rule.onNodeWithText(" · кн.${second.address.book} · стр.${second.address.page}", substring = true).assertExists()
        assertEquals(phrase, highlighted())

        // Back returns to the seeker with the phrase still there, and More opens a further page
        // that still highlights the phrase.
        back()
        rule.onNodeWithText(phrase).assertExists()
        tap(R.string.babel_more)
        awaitText(s(R.string.copy_address))
        assertEquals(phrase, highlighted())
    }

    @Test fun aLatinPhraseInTheEnglishUiLandsOnALatinPage() {
        app.prefs.language = Language.EN
        openSeeker()
        field(R.string.babel_field_label).performTextInput("Sand and stars")
        tap(R.string.babel_find)
        awaitText(s(R.string.copy_address))
        // With the English UI the Latin alphabet applies, and the highlight is the lowercase form
        // of the typed phrase.
        assertEquals("sand and stars", highlighted())
    }

    @Test fun babelFlagsTextNeitherAlphabetTakes() {
        openSeeker()
        field(R.string.babel_field_label).performTextInput("книга 42!")
        // Digits and '!' fit neither alphabet, so an error line shows while typing, and Find stays
        // on the seeker without opening a page.
        rule.onNodeWithText(s(R.string.babel_bad)).assertExists()
        tap(R.string.babel_find)
        rule.onNodeWithText(s(R.string.seek_title)).assertExists()
        rule.onNodeWithText(s(R.string.copy_address)).assertDoesNotExist()
    }

    @Test fun goToAddressChecksFieldsAndOpensPageOrHall() {
        openSeeker()
        field(R.string.field_floor).performTextReplacement("12a")
        // Non-digits are dropped as they are typed, so "12a" becomes "12".
        field(R.string.field_floor).assert(hasText("12"))
        field(R.string.field_wall).performTextReplacement("7")
        // 7 passes the digit filter but is out of range for a wall, so an error shows.
        rule.onNodeWithText(s(R.string.err_wall)).assertExists()
        field(R.string.field_wall).performTextReplacement("3")
        field(R.string.field_cell).performTextReplacement("7")
        // A capital C is taken as the row and lowercased by the field's filter.
        field(R.string.field_row).performTextReplacement("C")
        field(R.string.field_page).performTextReplacement("217")
        // A page with no book is an error and keeps Jump disabled.
        rule.onNodeWithText(s(R.string.err_page_needs_book)).assertExists()
        rule.onNodeWithText(s(R.string.jump)).assertIsNotEnabled()
        field(R.string.field_book).performTextReplacement("44")
        tap(R.string.jump)
        // Once book 44 is filled in, the jump opens the page whose text is the first meaning page.
        awaitText(MeaningPages.all().first().text)

        back()
        field(R.string.field_floor).performTextReplacement("5")
        field(R.string.field_wall).performTextReplacement("2")
        field(R.string.field_cell).performTextReplacement("3")
        tap(R.string.jump)
        // With no book the jump opens the hall. Its info line pads the floor to three digits and
        // the cell to two, so 5, 2, 3 shows as 005-2-03.
        rule.onNodeWithText(s(R.string.seek_hall_info).replace("%1\$s", "005-2-03").replace("%2\$s", "005")).assertExists()
        tap(R.string.to_start)
        // To start returns to floor 1, wall 1, cell 1, shown as 001-1-01.
        rule.onNodeWithText(s(R.string.seek_hall_info).replace("%1\$s", "001-1-01").replace("%2\$s", "001")).assertExists()
    }

    @Test fun normalizeRefusesWhatItCannotSearch() {
        // normalize returns null when it cannot search the input: one letter after trimming, Latin
        // text for the Cyrillic search, Cyrillic text for the Latin one, or more than MAX_LENGTH
        // characters. Accepted input is trimmed and lowercased, ё becomes е, and the Latin form
        // drops accents.
        assertNull(BookSearch.normalize(" а "))
        assertEquals("еж", BookSearch.normalize(" Ёж "))
        assertNull(BabelSearch.normalize("hello"))
        assertNull(BabelSearch.normalize("я".repeat(BabelSearch.MAX_LENGTH + 1)))
        assertEquals("ecole", BabelLatin.normalize("École"))
        assertNull(BabelLatin.normalize("книга"))
    }

    @Test fun babelPagesHoldThePhraseWhereFindPageSays() {
        for ((phrase, variant) in listOf("вавилон, книга." to BigInteger.ZERO, "абв" to BigInteger.valueOf(77))) {
            val p = BabelSearch.findPage(phrase, variant)!!
            val text = BabelSearch.pageLines(p.address).joinToString("")
            // For each phrase and variant, the page text built by pageLines must hold the phrase
            // at exactly the offset that findPage reports.
            assertEquals(phrase, text.substring(p.offset, p.offset + phrase.length))
        }
        for ((phrase, variant) in listOf("the sand book" to BigInteger.ZERO, "zz" to BigInteger.TEN)) {
            val p = BabelLatin.findPage(phrase, variant)!!
            // Latin pages must lie on floors at or above FLOOR_BABEL_BASE.
            assertTrue(p.address.floor >= BabelLatin.FLOOR_BABEL_BASE)
            val text = BabelLatin.pageLines(p.address).joinToString("")
            assertEquals(phrase, text.substring(p.offset, p.offset + phrase.length))
        }
        // 1280 * 2^32 is the first page index whose packed length is M + 1, which findPage never writes.
        assertEquals(BabelSearch.M, BabelSearch.pageLines(HexAddress(59197, 3, 14, 'b', 148, 211)).joinToString("").length)
        assertEquals(BabelLatin.M, BabelLatin.pageLines(HexAddress(1058197, 3, 14, 'b', 148, 211)).joinToString("").length)
    }
}
