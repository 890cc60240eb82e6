/*
 * Room database with the findings and bookmarks tables at schema version 1, reached through dao().
 */
package ru.fentatix.vavilon.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [FindingEntity::class, BookmarkEntity::class], version = 1, exportSchema = false)
abstract class LibraryDb : RoomDatabase() {
    abstract fun dao(): LibraryDao
}
