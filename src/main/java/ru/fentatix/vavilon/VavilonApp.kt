/*
 * Holds app-wide objects: the Room database file vavilon.db and the LibraryPrefs, each created
 * only on first access.
 */
package ru.fentatix.vavilon

import android.app.Application
import androidx.room.Room
import ru.fentatix.vavilon.data.LibraryDb
import ru.fentatix.vavilon.data.LibraryPrefs

class VavilonApp : Application() {
    val db: LibraryDb by lazy {
        Room.databaseBuilder(this, LibraryDb::class.java, "vavilon.db").build()
    }
    val prefs: LibraryPrefs by lazy { LibraryPrefs(this) }
}
