/*
 * Checks the app's sound against Robolectric's shadow MediaPlayer and SoundPool. It reads
 * AudioEngine's private static fields by reflection to reach the players and the pool it holds.
 * Before each test, media info is registered for every wind and music source, and the stored
 * volumes are set to 40 and 20. The tests then expect these as player volumes of 0.4 and 0.2.
 * Waits poll shadow player state, not the screen: STARTED players and their left volume.
 */
package ru.fentatix.vavilon

import android.media.MediaPlayer
import android.media.SoundPool
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.Lifecycle
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.data.BookmarkEntity
import ru.fentatix.vavilon.sound.AudioEngine

/**
 * Sound on Robolectric's media player and sound pool, which stand in for the device; AudioEngine's
 * players are read as it holds them.
 */
class SoundTest : AppTest() {
    /**
     * Reads an AudioEngine field by name; get(null) reads it as static, so the name must be a
     * static field, and isAccessible lets a private one be read.
     */
    private fun engine(name: String): Any? =
        AudioEngine::class.java.getDeclaredField(name).run { isAccessible = true; get(null) }

    /**
     * Keeps only the MediaPlayer entries of the named array, so null slots drop out; the cast
     * throws if the field is not an array.
     */
    private fun players(name: String) = (engine(name) as Array<*>).filterIsInstance<MediaPlayer>()

    /** The one playing player of [name] at [volume], or none when [volume] is null. */
    private fun awaitPlaying(name: String, volume: Float?) = rule.waitUntil(10_000) {
        // Only players the shadow reports as STARTED count; a paused player holding a source is
        // ignored.
        val playing = players(name).filter { shadowOf(it).state == ShadowMediaPlayer.State.STARTED }
        // With null, the wait ends once no player of the group plays. Otherwise exactly one must
        // play, at exactly [volume] on the left channel, so two players overlapping mid cross-fade
        // keep the wait going.
        if (volume == null) playing.isEmpty() else playing.singleOrNull()?.let { shadowOf(it).leftVolume == volume } == true
    }

    /** Every wind and music file plays for [durationMs]. */
    private fun mediaFiles(durationMs: Int) {
        val raw = mapOf("wind" to listOf(R.raw.wind_1, R.raw.wind_2), "music" to listOf(
            R.raw.music_1, R.raw.music_2, R.raw.music_3, R.raw.music_4, R.raw.music_5, R.raw.music_6, R.raw.music_7))
        for ((prefix, ids) in raw) for (id in ids) {
            // Each source is a cache file named after its group and resource id, e.g.
            // cacheDir/music/music_<id of music_3>.bin; the shadow matches media info by this
            // exact path.
            val path = File(File(app.cacheDir, prefix), "${prefix}_$id.bin").absolutePath
            // The shadow player needs media info for a data source before it can prepare it; the
            // second value, 0, is the preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(durationMs, 0))
        }
    }

    @Before fun mediaFiles() {
        // 60 s by default; a test may register the same paths again with another duration,
        // replacing this one.
        mediaFiles(60_000)
        app.prefs.soundAtmosphereVolume = 40
        app.prefs.soundMusicVolume = 20
    }

    @Test fun windAndMusicPlayAtTheStoredVolumesPauseInTheBackgroundAndResume() {
        startAtHome()
        awaitPlaying("airPlayers", 0.4f)
        awaitPlaying("players", 0.2f)
        // CREATED stops the activity; the check right after has no wait, so every player must
        // already be paused when the move returns.
        scenario.moveToState(Lifecycle.State.CREATED)
        assertTrue((players("airPlayers") + players("players")).none { it.isPlaying })
        // On resume both groups must play again at the stored volumes.
        scenario.moveToState(Lifecycle.State.RESUMED)
        awaitPlaying("airPlayers", 0.4f)
        awaitPlaying("players", 0.2f)
    }

    @Test fun aCrossFadeHandsEachLoopToThePlayerItBroughtInWhichPlaysOn() {
        // 5 s files: a loop crosses over after 3 s, the cross-fade takes 4 s, and the next one is due 3 s later.
        mediaFiles(5_000)
        startAtHome()
        // Per group, records each (player, source) pair when a player first shows that source, so
        // a player that reloads adds a second entry for itself.
        val loads = mutableMapOf("airPlayers" to mutableListOf<Pair<MediaPlayer, Any?>>(), "players" to mutableListOf())
        // 8.5 s of wall time covers the handover that starts at 3 s and ends by 7 s, and stops
        // before the next is due.
        val end = System.currentTimeMillis() + 8_500
        while (System.currentTimeMillis() < end) {
            for ((name, seen) in loads) for (player in players(name)) {
                val source = shadowOf(player).dataSource ?: continue
                if (seen.lastOrNull { it.first === player }?.second != source) seen += player to source
            }
            Thread.sleep(10)
        }
        for ((name, seen) in loads) {
            // Exactly two entries: the first player and the one the fade brought in, neither
            // reloading in the window.
            assertEquals(name, 2, seen.size)
            // After the size check, destructuring gives the old player's state, then the new
            // one's.
            val (old, new) = seen.map { shadowOf(it.first).state }
            assertEquals(name, ShadowMediaPlayer.State.PAUSED, old)
            assertEquals(name, ShadowMediaPlayer.State.STARTED, new)
        }
    }

    @Test fun settingsSwitchAndSlideEachLoopAndSamplesPlayOnlyWithAtmosphere() {
        val page = HexAddress(1, 1, 1, book = 1, page = 1)
        // A bookmark on the home screen gives the test a page to open later by its full address.
        runBlocking { app.db.dao().putBookmark(BookmarkEntity(page.fullString(), "p", 1L)) }
        startAtHome()
        awaitPlaying("players", 0.2f)
        click(R.string.settings)
        // The first toggle turns atmosphere (wind) on and off, the second music, as the waits
        // below show.
        val switches = rule.onAllNodes(isToggleable())
        switches[0].performScrollTo().performClick()
        awaitPlaying("airPlayers", null)
        awaitPlaying("players", 0.2f)
        // Finds the slider by its exact state: 40 on 0–100 with 19 steps, i.e. twenty 5-point
        // intervals. Music at 20 would not match, so [0] is the atmosphere slider, moved to 80
        // while atmosphere is off.
        rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo(40f, 0f..100f, 19)))[0]
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(80f) }
        switches[0].performClick()
        // Switching atmosphere back on must play wind at the new 80, as 0.8.
        awaitPlaying("airPlayers", 0.8f)
        switches[1].performScrollTo().performClick()
        awaitPlaying("players", null)

        // Taken before leaving settings; this pool must record the page sound.
        val pool = shadowOf(engine("pool") as SoundPool)
        back()
        rule.onNodeWithText(page.fullString()).performClick()
        rule.onNodeWithText("▶").performClick()
        assertTrue(pool.wasResourcePlayed(R.raw.page_set_1) || pool.wasResourcePlayed(R.raw.page_set_2))
        pool.clearPlayed()
        // Turned off through prefs, not the switch; the next ▶ must read it and play neither
        // sample.
        app.prefs.soundAtmosphere = false
        rule.onNodeWithText("▶").performClick()
        assertFalse(pool.wasResourcePlayed(R.raw.page_set_1) || pool.wasResourcePlayed(R.raw.page_set_2))
    }
}
