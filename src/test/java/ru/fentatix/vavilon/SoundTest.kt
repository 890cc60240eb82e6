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
 * Sound (job 12) on Robolectric's media player and sound pool, which stand in for the device; AudioEngine's
 * players are read as it holds them.
 */
class SoundTest : AppTest() {
    private fun engine(name: String): Any? =
        AudioEngine::class.java.getDeclaredField(name).run { isAccessible = true; get(null) }

    private fun players(name: String) = (engine(name) as Array<*>).filterIsInstance<MediaPlayer>()

    /** The one playing player of [name] at [volume], or none when [volume] is null. */
    private fun awaitPlaying(name: String, volume: Float?) = rule.waitUntil(10_000) {
        val playing = players(name).filter { shadowOf(it).state == ShadowMediaPlayer.State.STARTED }
        if (volume == null) playing.isEmpty() else playing.singleOrNull()?.let { shadowOf(it).leftVolume == volume } == true
    }

    @Before fun mediaFiles() {
        val raw = mapOf("wind" to listOf(R.raw.wind_1, R.raw.wind_2), "music" to listOf(
            R.raw.music_1, R.raw.music_2, R.raw.music_3, R.raw.music_4, R.raw.music_5, R.raw.music_6, R.raw.music_7))
        for ((prefix, ids) in raw) for (id in ids) {
            val path = File(File(app.cacheDir, prefix), "${prefix}_$id.bin").absolutePath
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
        app.prefs.soundAtmosphereVolume = 40
        app.prefs.soundMusicVolume = 20
    }

    @Test fun windAndMusicPlayAtTheStoredVolumesPauseInTheBackgroundAndResume() {
        startAtHome()
        awaitPlaying("airPlayers", 0.4f)
        awaitPlaying("players", 0.2f)
        scenario.moveToState(Lifecycle.State.CREATED)
        assertTrue((players("airPlayers") + players("players")).none { it.isPlaying })
        scenario.moveToState(Lifecycle.State.RESUMED)
        awaitPlaying("airPlayers", 0.4f)
        awaitPlaying("players", 0.2f)
    }

    @Test fun settingsSwitchAndSlideEachLoopAndSamplesPlayOnlyWithAtmosphere() {
        val page = HexAddress(1, 1, 1, book = 1, page = 1)
        runBlocking { app.db.dao().putBookmark(BookmarkEntity(page.fullString(), "p", 1L)) }
        startAtHome()
        awaitPlaying("players", 0.2f)
        click(R.string.settings)
        val switches = rule.onAllNodes(isToggleable())
        switches[0].performScrollTo().performClick()
        awaitPlaying("airPlayers", null)
        awaitPlaying("players", 0.2f)
        rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo(40f, 0f..100f, 19)))[0]
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(80f) }
        switches[0].performClick()
        awaitPlaying("airPlayers", 0.8f)
        switches[1].performScrollTo().performClick()
        awaitPlaying("players", null)

        val pool = shadowOf(engine("pool") as SoundPool)
        back()
        rule.onNodeWithText(page.fullString()).performClick()
        rule.onNodeWithText("▶").performClick()
        assertTrue(pool.wasResourcePlayed(R.raw.page_set_1) || pool.wasResourcePlayed(R.raw.page_set_2))
        pool.clearPlayed()
        app.prefs.soundAtmosphere = false
        rule.onNodeWithText("▶").performClick()
        assertFalse(pool.wasResourcePlayed(R.raw.page_set_1) || pool.wasResourcePlayed(R.raw.page_set_2))
    }
}
