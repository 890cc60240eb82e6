package ru.fentatix.vavilon.ui

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import java.util.Locale
import ru.fentatix.vavilon.core.Language

/** Строки пользовательского интерфейса по текущему языку приложения. */
val LocalStrings: ProvidableCompositionLocal<AppStrings> = staticCompositionLocalOf<AppStrings> {
    // Reading LocalStrings without a provider throws at once instead of falling back to a default.
    error("AppStrings не предоставлен (CompositionLocalProvider в MainActivity)")
}

/**
 * Строки для языка [language]. Ресурсы достаём через контекст с переопределённым
 * [Configuration]: так получаем локаль языка *приложения*, не трогая глобальное
 * состояние процесса.
 */
fun appStrings(context: Context, language: Language): AppStrings {
    // applicationContext: локаль приложения, не активити — сам контекст не держим.
    val global = context.applicationContext
    // The code is lowercased before parsing, so "EN" and "en" give the same locale.
    val config = Configuration().apply { setLocale(Locale.forLanguageTag(language.code.lowercase())) }
    return AppStrings(global.createConfigurationContext(config).resources, language)
}
