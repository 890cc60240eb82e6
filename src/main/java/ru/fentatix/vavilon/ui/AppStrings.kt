package ru.fentatix.vavilon.ui

import android.content.res.Resources
import androidx.annotation.StringRes
import ru.fentatix.vavilon.core.Language

/**
 * Доступ к строковым ресурсам вместе с текущим языком интерфейса.
 */
class AppStrings(
    val resources: Resources,
    val language: Language,
) {
    /**
     * Text follows whatever locale the given Resources carry. language is not consulted here.
     */
    operator fun get(@StringRes id: Int): String = resources.getString(id)

    fun fmt(@StringRes id: Int, vararg args: Any?): String = resources.getString(id, *args)
}
