package ru.fentatix.vavilon.ui

import ru.fentatix.vavilon.data.LibraryDao

/** Стирает все находки и все закладки приложения. */
internal suspend fun clearLibrary(dao: LibraryDao) {
    // If clearFindings throws, bookmarks are left untouched.
    dao.clearFindings()
    dao.clearBookmarks()
}
