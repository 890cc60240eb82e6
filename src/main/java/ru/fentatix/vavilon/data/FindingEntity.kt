package ru.fentatix.vavilon.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// A finding, keyed by its address; `isMeaning` tells the two kinds apart.
@Entity(tableName = "findings")
data class FindingEntity(
    @PrimaryKey val address: String,
    val preview: String,
    val isMeaning: Boolean,
    val createdAt: Long,
)
