package ru.fentatix.vavilon.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.VavilonApp
import ru.fentatix.vavilon.data.LibraryPrefs

/**
 * Фоновый звук: ветер и музыка — по два плеера (activeIdx/1-activeIdx),
 * кроссфейд ~4 с, музыка перетасовывается без повтора трека на стыке.
 * pauseForBackground/resumeFromBackground ставят музыку и ветер на паузу
 * при уходе из приложения. Проигрыванием управляют soundMusic/soundAtmosphere.
 *
 * Звуки интерфейса (шелест страниц, дверь, колокольчик) — короткие сэмплы
 * на SoundPool, воспроизводятся ТОЛЬКО если soundAtmosphere включен,
 * с той же громкостью, что и ветер.
 */
object AudioEngine {
    private var appContext: Context? = null
    private var prefs: LibraryPrefs? = null
    private var pool: SoundPool? = null
    private var started = false

    private var pageStreamId = 0
    private var doorStreamId = 0
    private var chimeStreamId = 0

    // id сэмплов, успешно загруженных SoundPool (OnLoadCompleteListener в start()).
    // pickLoaded выбирает среди них; если ни один не загрузился — среди всех.
    private val loadedIds: MutableSet<Int> = Collections.synchronizedSet(HashSet())

    // Сэмплы SoundPool: несколько вариаций на тип, чтобы повтор подряд
    // ощущался разнообразнее — выбираются случайно среди загруженных.
    private var pageIds: MutableList<Int> = mutableListOf()
    private var doorIds: MutableList<Int> = mutableListOf()
    private var chimeIds: MutableList<Int> = mutableListOf()

    /**
     * Воспроизводит случайный загруженный сэмпл, но только если
     * `soundAtmosphere` включен. Предыдущий звук того же типа останавливается.
     */
    fun rustle() {
        val p = pref() ?: return
        if (!p.soundAtmosphere || pageIds.isEmpty()) return
        val id = pickLoaded(pageIds)
        // Only one stream per sound type: a repeated call cuts off the previous one. A stream id
        // of 0 means nothing is playing, since play returns 0 when it fails.
        if (pageStreamId != 0) pool?.stop(pageStreamId)
        // UI sounds use the wind volume, not a volume of their own.
        pageStreamId = pool?.play(id, airVol, airVol, 1, 0, 1f) ?: 0
    }
    fun door()   {
        val p = pref() ?: return
        if (!p.soundAtmosphere || doorIds.isEmpty()) return
        val id = pickLoaded(doorIds)
        if (doorStreamId != 0) pool?.stop(doorStreamId)
        doorStreamId = pool?.play(id, airVol, airVol, 1, 0, 1f) ?: 0
    }
    fun chime()  {
        val p = pref() ?: return
        if (!p.soundAtmosphere || chimeIds.isEmpty()) return
        val id = pickLoaded(chimeIds)
        if (chimeStreamId != 0) pool?.stop(chimeStreamId)
        chimeStreamId = pool?.play(id, airVol, airVol, 1, 0, 1f) ?: 0
    }

    private val MUSIC_RES = listOf(
        R.raw.music_1,
        R.raw.music_2,
        R.raw.music_3,
        R.raw.music_4,
        R.raw.music_5,
        R.raw.music_6,
        R.raw.music_7,
    )
    private val AIR_RES = listOf(R.raw.wind_1, R.raw.wind_2)
    private const val FADE_STEP_MS = 100L
    private const val CROSSFADE_MS = 4000L

    // ── Атмосфера: два плеера ветра (crossfade между фрагментами) ──
    private val airPlayers = arrayOfNulls<MediaPlayer?>(2)
    private var airIdx = 0                       // активный плеер ветра
    private var airJob: Job? = null             // цикл проигрывания ветра
    private var lastAirRes = -1
    private var airVol = 0.5f
    private var pausedInBackground = false       // музыка/ветер на паузе, ушли из приложения
    // ── Саундтрек: два плеера с кроссфейдом ──
    private val players = arrayOfNulls<MediaPlayer?>(2)
    private var activeIdx = 0
    private var musicVol = 0.35f
    private var lastRes = -1
    private var playlist: MutableList<Int> = mutableListOf()
    private var playlistPos = -1
    private var musicJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    private fun pref(): LibraryPrefs? =
        (appContext?.applicationContext as? VavilonApp)?.prefs

    fun start(context: Context) {
        // Only the first call has any effect; later calls, even with another context, are ignored.
        if (started) return
        started = true
        appContext = context.applicationContext
        prefs = (context.applicationContext as? VavilonApp)?.prefs
        pool = SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build().also { sp ->
                sp.setOnLoadCompleteListener { _, sampleId, status ->
                    if (status == 0) loadedIds.add(sampleId)
                }
                pageIds = listOf(R.raw.page_set_1, R.raw.page_set_2)
                    .map { sp.load(context, it, 1) }.toMutableList()
                doorIds = listOf(
                    R.raw.door_set_1,
                    R.raw.door_set_2,
                    R.raw.door_set_3,
                    R.raw.door_set_4,
                    R.raw.door_set_5,
                    R.raw.door_set_6,
                    R.raw.door_set_7,
                    R.raw.door_set_8,
                    R.raw.door_set_9,
                    R.raw.door_set_10,
                    R.raw.door_set_11,
                    R.raw.door_set_12,
                    R.raw.door_set_13,
                    R.raw.door_set_14,
                    R.raw.door_set_15,
                    R.raw.door_set_16,
                    R.raw.door_set_17,
                    R.raw.door_set_18,
                    R.raw.door_set_19,
                    R.raw.door_set_20,
                    R.raw.door_set_21,
                ).map { sp.load(context, it, 1) }.toMutableList()
                chimeIds = listOf(
                    R.raw.chime_set_1,
                    R.raw.chime_set_2,
                    R.raw.chime_set_3,
                    R.raw.chime_set_4,
                    R.raw.chime_set_5,
                    R.raw.chime_set_6,
                    R.raw.chime_set_7,
                    R.raw.chime_set_8,
                ).map { sp.load(context, it, 1) }.toMutableList()
            }
        // Начальная громкость из настроек (по умолчанию 50 % и 35 %).
        airVol = (pref()?.soundAtmosphereVolume ?: 50) / 100f
        musicVol = (pref()?.soundMusicVolume ?: 35) / 100f
        // Every track and wind file is copied to the cache here, before any playback loop reads it
        // through cacheFile.
        ensureFiles(context, AIR_RES, "wind")
        ensureFiles(context, MUSIC_RES, "music")
        // Slots are filled lazily by ensurePlayer on first use.
        players[0] = null; players[1] = null
        airPlayers[0] = null; airPlayers[1] = null
        reshuffle()
        apply()
    }

    private fun reshuffle() {
        // The playlist holds positions in MUSIC_RES, not resource ids, so lastRes compares
        // positions too.
        playlist = MUSIC_RES.indices.toMutableList().apply { shuffle() }
        playlistPos = -1
    }

    private fun nextRes(): Int {
        if (playlist.isEmpty()) reshuffle()
        // playlistPos starts at -1, so the first call after a reshuffle returns the playlist's
        // first entry.
        playlistPos++
        if (playlistPos >= playlist.size) {
            playlist.shuffle()
            playlistPos = 0
            // не повторять прошлый трек при стыке списков
            if (playlist.size > 1 && playlist[playlistPos] == lastRes) playlistPos = 1
        }
        lastRes = playlist[playlistPos]
        return lastRes
    }

    private fun nextAirIdx(): Int {
        // Excludes the previous fragment, so with two wind files playback alternates. The first
        // call, with lastAirRes at -1, picks either one. AIR_RES needs at least two entries; with
        // one, the filter would leave nothing and random() would throw.
        val candidates = AIR_RES.indices.filter { it != lastAirRes }
        lastAirRes = candidates.random()
        return lastAirRes
    }

    private fun fade(
        player: MediaPlayer?,
        from: Float,
        to: Float,
        durMs: Long,
        onEnd: (() -> Unit)? = null,
    ): Job = scope.launch {
        // At least one step, so a zero or short duration jumps straight to the target. 4000 ms
        // gives 40 steps, 2500 ms gives 25 and 600 ms gives 6. The last step (i == steps) lands
        // exactly on `to`.
        val steps = (durMs / FADE_STEP_MS).coerceAtLeast(1)
        for (i in 1..steps) {
            // линейное изменение громкости шагами по FADE_STEP_MS
            val y = from + (to - from) * i / steps
            // If setVolume throws, the fade stops early and onEnd is never called, so a fading-out
            // player is then not paused.
            try { player?.setVolume(y.coerceIn(0f, 1f), y.coerceIn(0f, 1f)) }
            catch (_: Exception) { return@launch }
            delay(FADE_STEP_MS)
        }
        onEnd?.invoke()
    }

    private fun scheduleAir() {
        val p = pref() ?: return
        val ctx = appContext ?: return
        // While the app is in the background no new cycle starts. resumeFromBackground clears the
        // flag and calls apply().
        if (!p.soundAtmosphere || pausedInBackground) return
        airJob?.cancel()
        airJob = scope.launch {
            try {
                val cur = airPlayers[airIdx] ?: ensurePlayer(airPlayers, airIdx) ?: return@launch
                // A player still playing is the one the last crossfade brought in: it plays on.
                if (!cur.isPlaying) {
                    val file = cacheFile(ctx, AIR_RES[nextAirIdx()], "wind")
                    cur.reset(); cur.setDataSource(file); cur.prepare()
                    // Starts silent and reaches airVol after 2500 ms, which is 25 fade steps.
                    cur.setVolume(0f, 0f); cur.start()
                    fade(cur, 0f, airVol, 2500)
                }
                // What is left of the fragment.
                val dur = try { cur.duration.toLong() - cur.currentPosition } catch (_: Exception) { 120_000L }
                // The crossfade starts CROSSFADE_MS before the end, but never sooner than 3000 ms
                // from now. A fresh 60 000 ms fragment switches at 56 000 ms; a 5000 ms one switches
                // at 3000 ms; the 120 000 ms fallback switches at 116 000 ms.
                val atMs = (dur - CROSSFADE_MS).coerceAtLeast(3000)
                delay(atMs)
                // The other slot of the pair takes the next fragment, so the two players swap
                // roles every cycle.
                val nxt = 1 - airIdx
                val next = airPlayers[nxt] ?: ensurePlayer(airPlayers, nxt) ?: return@launch
                val f2 = cacheFile(ctx, AIR_RES[nextAirIdx()], "wind")
                next.reset(); next.setDataSource(f2); next.prepare()
                next.setVolume(0f, 0f); next.start()
                val fadeIn = fade(next, 0f, airVol, CROSSFADE_MS)
                fade(cur, airVol, 0f, CROSSFADE_MS) { try { cur.pause() } catch (_: Exception) {} }
                fadeIn.join()
                // From here the new player counts as active, so apply() checks and fades this one.
                airIdx = nxt
                // Prefs are checked again because they may have changed during the wait.
                if (pref()?.soundAtmosphere == true && !pausedInBackground) scheduleAir()
            } catch (_: Exception) {}
        }
    }

    private fun scheduleMusic() {
        val p = pref() ?: return
        val ctx = appContext ?: return
        if (!p.soundMusic || pausedInBackground) return
        musicJob?.cancel()
        musicJob = scope.launch {
            try {
                val cur = players[activeIdx] ?: ensurePlayer(players, activeIdx) ?: return@launch
                if (!cur.isPlaying) {
                    val f1 = cacheFile(ctx, MUSIC_RES[nextRes()], "music")
                    cur.reset(); cur.setDataSource(f1); cur.prepare()
                    cur.setVolume(0f, 0f); cur.start()
                    fade(cur, 0f, musicVol, 2500)
                }
                val dur = try { cur.duration.toLong() - cur.currentPosition } catch (_: Exception) { 180_000L }
                val atMs = (dur - CROSSFADE_MS).coerceAtLeast(3000)
                delay(atMs)
                val nxt = 1 - activeIdx
                val next = players[nxt] ?: ensurePlayer(players, nxt) ?: return@launch
                val f2 = cacheFile(ctx, MUSIC_RES[nextRes()], "music")
                next.reset(); next.setDataSource(f2); next.prepare()
                next.setVolume(0f, 0f); next.start()
                val fadeIn = fade(next, 0f, musicVol, CROSSFADE_MS)
                fade(cur, musicVol, 0f, CROSSFADE_MS) { try { cur.pause() } catch (_: Exception) {} }
                fadeIn.join()
                activeIdx = nxt
                if (pref()?.soundMusic == true && !pausedInBackground) scheduleMusic()
            } catch (_: Exception) {}
        }
    }

    /** Кэш res-потока → файл для MediaPlayer (нужен путь). */
    private fun cacheFile(ctx: Context, res: Int, prefix: String): String {
        val f = File(File(ctx.cacheDir, prefix), "${prefix}_$res.bin")
        // A zero-length file counts as absent and is copied again from the raw resource.
        if (!f.exists() || f.length() == 0L) {
            val dir = f.parentFile
            if (dir != null && !dir.exists()) dir.mkdirs()
            ctx.resources.openRawResource(res).use { inp ->
                FileOutputStream(f).use { out -> inp.copyTo(out) }
            }
        }
        return f.absolutePath
    }
    private fun ensureFiles(context: Context, resList: List<Int>, prefix: String) {
        resList.forEach { cacheFile(context, it, prefix) }
    }

    /** Плеер из слота массива; создаётся при первом обращении, null при ошибке. */
    private fun ensurePlayer(arr: Array<MediaPlayer?>, idx: Int): MediaPlayer? =
        try {
            arr[idx] ?: MediaPlayer().also { arr[idx] = it }
        } catch (_: Exception) {
            null
        }

    /** Случайный сэмпл среди загруженных; если загруженных нет — среди всех. */
    private fun pickLoaded(ids: List<Int>): Int {
        val ready = ids.filter { loadedIds.contains(it) }
        return (if (ready.isNotEmpty()) ready else ids).random()
    }

    /**
     * Применяет текущие prefs к аудио: запускает/ставит на паузу/меняет громкость.
     * При выключенном soundAtmosphere/soundMusic цикл отменяется и плееры
     * ставятся на паузу; при включённом — запускается, если ещё не играет,
     * или плавно меняется громкость.
     */
    fun apply() {
        val p = pref() ?: return
        val atmVol = p.soundAtmosphereVolume / 100f
        val musVol = p.soundMusicVolume / 100f
        // ── Атмосфера ──
        if (p.soundAtmosphere) {
            val cur = airPlayers[airIdx]
            if (cur != null && cur.isPlaying) {
                // airVol is updated before the fade, so the next apply() compares against the new
                // value. The fade starts from the previous level and takes 600 ms.
                if (atmVol != airVol) { val prev = airVol; airVol = atmVol; fade(airPlayers[airIdx], prev, atmVol, 600) }
            } else { airVol = atmVol; scheduleAir() }
        } else {
            airJob?.cancel()
            // Players are only paused, not released, so the slots can be reused by the next cycle.
            airPlayers.forEach { try { it?.pause() } catch (_: Exception) {} }
        }
        // ── Музыка ──
        if (p.soundMusic) {
            val cur = players[activeIdx]
            if (cur != null && cur.isPlaying) {
                if (musVol != musicVol) { val prev = musicVol; musicVol = musVol; fade(players[activeIdx], prev, musVol, 600) }
            } else { musicVol = musVol; scheduleMusic() }
        } else {
            musicJob?.cancel()
            players.forEach { try { it?.pause() } catch (_: Exception) {} }
        }
    }

    /** Ставит музыку и ветер на паузу при уходе приложения в фон. */
    fun pauseForBackground() {
        pausedInBackground = true
        musicJob?.cancel()
        airJob?.cancel()
        airPlayers.forEach { try { it?.pause() } catch (_: Exception) {} }
        players.forEach { try { it?.pause() } catch (_: Exception) {} }
    }

    /** Возобновляет музыку/ветер при возврате приложения на передний план (если было запущено). */
    fun resumeFromBackground() {
        // Before start() there is no context or pool, so resuming does nothing.
        if (!started) return
        pausedInBackground = false
        apply()
    }

    // ── Хелперы для UI настроек ──
    fun atmosphereOn(context: Context): Boolean = (context.applicationContext as? VavilonApp)?.prefs?.soundAtmosphere ?: true
    fun toggleAtmosphere(context: Context): Boolean {
        val pr = (context.applicationContext as? VavilonApp)?.prefs ?: return false
        pr.soundAtmosphere = !pr.soundAtmosphere
        apply()
        return pr.soundAtmosphere
    }
    fun musicOn(context: Context): Boolean = (context.applicationContext as? VavilonApp)?.prefs?.soundMusic ?: true
    fun toggleMusic(context: Context): Boolean {
        val pr = (context.applicationContext as? VavilonApp)?.prefs ?: return false
        pr.soundMusic = !pr.soundMusic
        apply()
        return pr.soundMusic
    }
    // ── Хелперы для UI настроек: громкость ──
    fun atmosphereVolume(context: Context): Int = (context.applicationContext as? VavilonApp)?.prefs?.soundAtmosphereVolume ?: 50
    fun musicVolume(context: Context): Int = (context.applicationContext as? VavilonApp)?.prefs?.soundMusicVolume ?: 35

}
