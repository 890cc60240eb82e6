/*
 * Flips whether a book address is bookmarked. It either deletes the stored bookmark or saves one
 * keyed by the full address string, then inverts the flag.
 */
package ru.fentatix.vavilon.ui

import androidx.compose.runtime.MutableState
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.data.BookmarkEntity
import ru.fentatix.vavilon.data.LibraryDao

internal suspend fun toggleBookmark(
    dao: LibraryDao,
    bookAddress: HexAddress,
    lines: List<String>,
    inBookmarks: MutableState<Boolean>,
) {
    if (inBookmarks.value) {
        dao.deleteBookmark(bookAddress.fullString())
    } else {
        // The preview is the first line cut to 120 characters, or empty if there are no lines.
        dao.putBookmark(
            BookmarkEntity(
                address = bookAddress.fullString(),
                preview = lines.firstOrNull().orEmpty().take(120),
                createdAt = System.currentTimeMillis(),
            )
        )
    }
    // The flag flips only after the DAO call returns, so a throwing call leaves it unchanged.
    inBookmarks.value = !inBookmarks.value
}
