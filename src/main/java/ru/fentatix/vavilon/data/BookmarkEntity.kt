package ru.fentatix.vavilon.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// A saved place, keyed by its address.
@Entity(tableName = "bookmarks")
data class BookmarkEntity(
    @PrimaryKey val address: String,
    val preview: String,
    val createdAt: Long,
)
