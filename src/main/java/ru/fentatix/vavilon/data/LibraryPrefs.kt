/*
 * Each property reads or writes one key of the private "vavilon_prefs" file directly, with no
 * local cache. apply() updates the in-memory values at once and saves to disk in the background,
 * so a read right after a setter sees the new value. The two volume properties clamp to 0–100 on
 * both read and write, so a value out of range becomes 0 or 100.
 */
package ru.fentatix.vavilon.data

import android.content.Context
import android.content.SharedPreferences
import ru.fentatix.vavilon.core.Language

/**
 * Маленькое хранилище флагов [SharedPreferences]: пройден ли обучающий тур, настройки
 * звука (атмосфера + музыка, каждая — свой тумблер и свой уровень громкости) и язык
 * интерфейса.
 */
class LibraryPrefs(context: Context) {
    private val sp = context.getSharedPreferences("vavilon_prefs", Context.MODE_PRIVATE)

    /**
     * False until it is set.
     */
    var tourDone: Boolean
        get() = sp.getBoolean(KEY_TOUR, false)
        set(value) = sp.edit().putBoolean(KEY_TOUR, value).apply()

    /**
     * Both sound toggles are on until turned off.
     */
    var soundAtmosphere: Boolean
        get() = sp.getBoolean(KEY_ATMO, true)
        set(value) = sp.edit().putBoolean(KEY_ATMO, value).apply()

    var soundMusic: Boolean
        get() = sp.getBoolean(KEY_MUSIC, true)
        set(value) = sp.edit().putBoolean(KEY_MUSIC, value).apply()

    /** Уровень громкости атмосферы: 0–100 (по умолчанию 50%). */
    var soundAtmosphereVolume: Int
        get() = sp.getInt(KEY_ATMO_VOL, 50).coerceIn(0, 100)
        set(value) = sp.edit().putInt(KEY_ATMO_VOL, value.coerceIn(0, 100)).apply()

    /** Уровень громкости музыки: 0–100 (по умолчанию 35%). */
    var soundMusicVolume: Int
        get() = sp.getInt(KEY_MUSIC_VOL, 35).coerceIn(0, 100)
        set(value) = sp.edit().putInt(KEY_MUSIC_VOL, value.coerceIn(0, 100)).apply()

    /**
     * Stored as the language's code. When nothing is saved, RU's code is passed to Language.of.
     */
    var language: Language
        get() = Language.of(sp.getString(KEY_LANG, Language.RU.code))
        set(value) = sp.edit().putString(KEY_LANG, value.code).apply()

    /**
     * These strings are the stored key names. Renaming one makes its saved value unreachable, and
     * the property falls back to its default.
     */
    private companion object {
        const val KEY_TOUR = "tour_done"
        const val KEY_ATMO = "sound_atmosphere"
        const val KEY_MUSIC = "sound_music"
        const val KEY_ATMO_VOL = "sound_atmosphere_volume"
        const val KEY_MUSIC_VOL = "sound_music_volume"
        const val KEY_LANG = "language"
    }
}
