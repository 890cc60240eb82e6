/*
 * Appends each incoming hit to the shared list and sets finished once the list reaches
 * BookSearch.MAX_HITS.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.runtime.MutableState
import ru.fentatix.vavilon.core.BookSearch

/**
 * Replaces the list instead of mutating it, so the MutableState receives a new value on every hit.
 */
internal fun onSeekerHit(hits: MutableState<List<BookSearch.Hit>>, finished: MutableState<Boolean>, hit: BookSearch.Hit) {
    hits.value = hits.value + hit
    if (hits.value.size >= BookSearch.MAX_HITS) finished.value = true
}
