/*
 * Declares the same five operations for both the findings and bookmarks tables: save, observe
 * newest first, test for an address, delete one and delete all. Because address is the primary key
 * and saves replace on conflict, saving one address twice leaves a single row holding the later
 * preview and createdAt.
 */
package ru.fentatix.vavilon.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LibraryDao {
    // --- findings ---

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putFinding(item: FindingEntity)

    @Query("SELECT * FROM findings ORDER BY createdAt DESC")
    fun observeFindings(): Flow<List<FindingEntity>>

    /**
     * Answers true only when a row with exactly this address exists.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM findings WHERE address = :address)")
    suspend fun isFinding(address: String): Boolean

    @Query("DELETE FROM findings WHERE address = :address")
    suspend fun deleteFinding(address: String)

    @Query("DELETE FROM findings")
    suspend fun clearFindings()

    // --- bookmarks ---

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putBookmark(item: BookmarkEntity)

    @Query("SELECT * FROM bookmarks ORDER BY createdAt DESC")
    fun observeBookmarks(): Flow<List<BookmarkEntity>>

    @Query("SELECT EXISTS(SELECT 1 FROM bookmarks WHERE address = :address)")
    suspend fun isBookmark(address: String): Boolean

    @Query("DELETE FROM bookmarks WHERE address = :address")
    suspend fun deleteBookmark(address: String)

    @Query("DELETE FROM bookmarks")
    suspend fun clearBookmarks()
}
