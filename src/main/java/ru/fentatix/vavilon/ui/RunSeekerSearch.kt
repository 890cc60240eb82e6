/*
 * Routes BookSearch.searchHall callbacks into Compose state. Progress goes through
 * onSeekerProgress and hits through onSeekerHit, and either one can set finished.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.runtime.MutableState
import ru.fentatix.vavilon.core.BookSearch
import ru.fentatix.vavilon.core.HexAddress

/** Searches the hall for the query, updating progress and hits as they arrive. */
internal suspend fun runSeekerSearch(
    hall: HexAddress,
    q: String,
    strings: AppStrings,
    checked: MutableState<Int>,
    finished: MutableState<Boolean>,
    hits: MutableState<List<BookSearch.Hit>>,
    running: MutableState<Boolean>,
) {
    BookSearch.searchHall(
        hall = hall,
        query = q,
        language = strings.language,
        onProgress = { done, total -> onSeekerProgress(checked, finished, done, total) },
        onHit = { hit -> onSeekerHit(hits, finished, hit) },
    )
    // Reached only after searchHall returns, so if it throws, running stays true. finished may
    // already be true before this runs.
    running.value = false
}
