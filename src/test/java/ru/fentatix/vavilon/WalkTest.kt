/*
 * Drives the 3D hall walk and the book picker with taps and drags, and checks the neighbour rules
 * as plain function calls. The walk's tests step the compose clock and the main looper by hand,
 * waiting for text with until. Each tap follows draw. The neighbour order checked at the end
 * matches the walk tests' door numbers: door 0 is taken as east and door 2 as down.
 */
package ru.fentatix.vavilon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.ui.Hall3D
import ru.fentatix.vavilon.ui.SeekerDelta
import ru.fentatix.vavilon.ui.movedHall

/** The hall walk and the book picker. */
@Config(shadows = [DrawableBitmap::class])
class WalkTest : AppTest() {
    /**
     * The hall the walk begins in, as the first until of the door test checks.
     */
    private val start = HexAddress(1, 1, 1)

    /** Home → Explore; the walk's frame loop never idles, so its clock is driven by hand. */
    private fun enterWalk() {
        startAtHome()
        click(R.string.explore)
        rule.mainClock.autoAdvance = false
        // The hint marks the walk as up.
        until(s(R.string.explore_hint))
    }

    /** Runs frames until [text] shows: taps reach the screen through the main looper, in their time. */
    private fun until(text: String) {
        // Up to 200 frames of 16 ms, about 3.2 s of walk time; fetchSemanticsNodes checks without
        // asserting, so an absent text just steps another frame.
        for (i in 1..200) if (rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) return else frames(1)
        fail("never shown: $text")
    }

    private fun frames(n: Int) {
        // Idling first runs input or work already posted to the main looper, before the clock
        // moves.
        shadowOf(Looper.getMainLooper()).idle()
        repeat(n) {
            rule.mainClock.advanceTimeByFrame()
            // Each frame advances the compose clock and the paused main looper by 16 ms together,
            // so posted delays keep pace with animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    /** Draws the screen once: the doors and their tap circles exist only in a drawn frame. */
    private fun draw() = scenario.onActivity {
        val v = it.window.decorView
        // The bitmap takes the decor view's size; before layout, a zero width would make
        // createBitmap throw.
        v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Fractions of the root's size: on a 400×800 root, (0.5, 0.695) taps at (200, 556).
     */
    private fun tapAt(fx: Float, fy: Float) =
        rule.onRoot().performTouchInput { click(Offset(width * fx, height * fy)) }

    /** Taps the door in the middle of the view; the 1.2 s crossing ends in [hall]. */
    private fun throughMiddleDoor(hall: HexAddress) {
        draw()
        tapAt(0.5f, 0.695f)
        // 1.2 s is about 75 frames, within until's 200.
        until(hall.hallString())
    }

    @Test fun aDoorTapCrossesIntoTheNeighbourAndThePickerStaysThere() {
        enterWalk()
        until(start.hallString())
        // Door 0 of the start hall, which the middle door of the starting view must lead to.
        val east = Hall3D.neighbor(start, 0)
        throughMiddleDoor(east)
        click(R.string.take_book)
        // Fills the two positional placeholders by hand: the hall first, then the short floor.
        until(s(R.string.room_floor).replace("%1\$s", east.hallString()).replace("%2\$s", east.floorShort()))
        back()
        until(s(R.string.explore_hint))
        // Back from the picker, the walk stays in the eastern hall instead of returning to start.
        rule.onNodeWithText(east.hallString()).assertExists()
    }

    @Test fun dragTurnsTheViewAndStairsAndToStartChangeTheFloor() {
        enterWalk()
        // At the start floor there is no way down.
        rule.onNodeWithContentDescription(s(R.string.floor_down)).assertIsNotEnabled()
        val upper = start.copy(floor = 2.toBigInteger())
        rule.onNodeWithContentDescription(s(R.string.floor_up)).performClick()
        until(upper.hallString())
        rule.onNodeWithContentDescription(s(R.string.floor_down)).assertIsEnabled()
        // Turn to door 2 (down, 120°): a slow drag to the left, 1 px a frame, turns the view 0.01 rad
        // a frame (the step and the frame's drift) and leaves almost no drift behind.
        rule.onRoot().performTouchInput {
            // The first move goes one pixel past touch slop, so the gesture counts as a drag
            // before the 200 one-pixel steps.
            down(center); moveBy(Offset(-viewConfiguration.touchSlop - 1f, 0f))
            repeat(200) { moveBy(Offset(-1f, 0f)) }
            up()
        }
        // Door 2 leads down, so crossing it from the upper floor returns to start.
        throughMiddleDoor(start)
        rule.onNodeWithContentDescription(s(R.string.floor_up)).performClick()
        until(upper.hallString())
        // to_start brings the walk back to the start hall from floor 2.
        click(R.string.to_start)
        until(start.hallString())
    }

    @Test fun aShelfTapOpensABookOfThatShelfAndMyHexagonGoesHome() {
        enterWalk()
        draw()
        tapAt(0.5f, 0.2f)
        // A shelf tap opens page 1 of a book in the start hall.
        until(start.copy(book = 2 * 32 + 1, page = 1).fullString())
        back()
        until(s(R.string.explore_hint))
        // my_hexagon leaves the walk for home.
        click(R.string.my_hexagon)
        until(s(R.string.my_findings))
    }

    @Test fun pickerTurnsCabinetShelfAndBookIntoABookAndChecksThePage() {
        enterWalk()
        click(R.string.take_book)
        until(s(R.string.pick_hint))
        // Auto-advance goes back on for the picker, so each click below settles before the next
        // check.
        rule.mainClock.autoAdvance = true
        // The cabinet takes a Roman numeral string, while shelf and book take integers, matching
        // %1$s and %1$d.
        rule.onNodeWithText(s(R.string.cabinet_n).replace("%1\$s", "V")).performClick()
        rule.onNodeWithText(s(R.string.shelf_n).replace("%1\$d", "4")).performClick()
        rule.onNodeWithText(s(R.string.book_n).replace("%1\$d", "8")).performClick()
        val page = rule.onNode(hasSetTextAction())
        // 411 is out of range: the error shows and reading is disabled.
        page.performTextReplacement("411")
        rule.onNodeWithText(s(R.string.page_error)).assertExists()
        rule.onNodeWithText(s(R.string.read_page)).assertIsNotEnabled()
        // 0 fails too, so pages start at 1.
        page.performTextReplacement("0")
        rule.onNodeWithText(s(R.string.page_error)).assertExists()
        page.performTextReplacement("7")
        rule.onNodeWithText(s(R.string.read_page)).performClick()
        // Cabinet V, shelf 4, book 8 must come out as book 160 of the start hall, opened at page
        // 7.
        rule.onNodeWithText(start.copy(book = 160, page = 7).fullString()).assertExists()
    }

    @Test fun neighboursWrapAroundTheirRanges() {
        // An address at the edge of its ranges: EAST takes 40 to 1, WEST takes it to 39, and CW
        // takes 6 and 'f' to 1 and 'a'.
        val edge = HexAddress(1, 6, 40, 'f')
        assertEquals(HexAddress(1, 6, 1, 'f'), movedHall(edge, SeekerDelta.EAST))
        assertEquals(HexAddress(1, 6, 39, 'f'), movedHall(edge, SeekerDelta.WEST))
        assertEquals(HexAddress(1, 1, 40, 'a'), movedHall(edge, SeekerDelta.CW))
        // CW changes two fields at once; CCW must undo both exactly.
        assertEquals(edge, movedHall(movedHall(edge, SeekerDelta.CW), SeekerDelta.CCW))
        // DOWN from this address leaves it unchanged.
        assertEquals(edge, movedHall(edge, SeekerDelta.DOWN))
        // Index 0 is EAST and index 2 is DOWN, the door numbers the walk tests above use.
        assertEquals(
            listOf(SeekerDelta.EAST, SeekerDelta.CW, SeekerDelta.DOWN, SeekerDelta.WEST, SeekerDelta.CCW, SeekerDelta.UP)
                .map { movedHall(edge, it) },
            Hall3D.neighborsOf(edge),
        )
    }
}
