/*
 * Runs every DAO operation against the RoomDatabase it is given. Writes go through two insert
 * adapters built once in init, or through prepared DELETE statements, each inside
 * performSuspending. Reads prepare a SELECT, step through the rows, map columns into entities and
 * close the statement in a finally block. The two observe methods hand that read to createFlow
 * under a table name, so the list is queried again when that table changes. Booleans are stored as
 * integers, 1 for true and 0 for false.
 */
package ru.fentatix.vavilon.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LibraryDao_Impl(
  __db: RoomDatabase,
) : LibraryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFindingEntity: EntityInsertAdapter<FindingEntity>

  private val __insertAdapterOfBookmarkEntity: EntityInsertAdapter<BookmarkEntity>
  init {
    this.__db = __db
    // Built once and reused by putFinding; INSERT OR REPLACE means a second save of the same
    // address overwrites the first row rather than failing.
    this.__insertAdapterOfFindingEntity = object : EntityInsertAdapter<FindingEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `findings` (`address`,`preview`,`isMeaning`,`createdAt`) VALUES (?,?,?,?)"

      // Placeholders are numbered from 1 in the order of the column list above, so reordering
      // either side binds values to the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: FindingEntity) {
        statement.bindText(1, entity.address)
        statement.bindText(2, entity.preview)
        // SQLite has no boolean type, so isMeaning is written as 1 or 0, and observeFindings reads
        // any nonzero value back as true.
        val _tmp: Int = if (entity.isMeaning) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        statement.bindLong(4, entity.createdAt)
      }
    }
    this.__insertAdapterOfBookmarkEntity = object : EntityInsertAdapter<BookmarkEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `bookmarks` (`address`,`preview`,`createdAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BookmarkEntity) {
        statement.bindText(1, entity.address)
        statement.bindText(2, entity.preview)
        statement.bindLong(3, entity.createdAt)
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction, as every write method here does.
   */
  public override suspend fun putFinding(item: FindingEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfFindingEntity.insert(_connection, item)
  }

  public override suspend fun putBookmark(item: BookmarkEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfBookmarkEntity.insert(_connection, item)
  }

  public override fun observeFindings(): Flow<List<FindingEntity>> {
    val _sql: String = "SELECT * FROM findings ORDER BY createdAt DESC"
    // Registering "findings" makes the flow run this block again whenever that table is written,
    // for example after putFinding or clearFindings.
    return createFlow(__db, false, arrayOf("findings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name once per run, before the loop, and the lookup throws if a
        // column is absent.
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfPreview: Int = getColumnIndexOrThrow(_stmt, "preview")
        val _columnIndexOfIsMeaning: Int = getColumnIndexOrThrow(_stmt, "isMeaning")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<FindingEntity> = mutableListOf()
        // Each step advances one row in createdAt descending order; an empty table leaves the loop
        // at once and emits an empty list.
        while (_stmt.step()) {
          val _item: FindingEntity
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpPreview: String
          _tmpPreview = _stmt.getText(_columnIndexOfPreview)
          val _tmpIsMeaning: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMeaning).toInt()
          _tmpIsMeaning = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = FindingEntity(_tmpAddress,_tmpPreview,_tmpIsMeaning,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override fun observeBookmarks(): Flow<List<BookmarkEntity>> {
    val _sql: String = "SELECT * FROM bookmarks ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("bookmarks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfPreview: Int = getColumnIndexOrThrow(_stmt, "preview")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<BookmarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BookmarkEntity
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpPreview: String
          _tmpPreview = _stmt.getText(_columnIndexOfPreview)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = BookmarkEntity(_tmpAddress,_tmpPreview,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun isFinding(address: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM findings WHERE address = ?)"
    // The flags ask for read-only work outside a transaction, unlike the writes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, address)
        val _result: Boolean
        // EXISTS yields one row holding 0 or 1, so the else branch only guards against no row at
        // all and answers false.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun isBookmark(address: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM bookmarks WHERE address = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, address)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteFinding(address: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM findings WHERE address = ?"
    // use closes the statement after step runs it; an address with no row deletes nothing and
    // raises no error.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, address)
      _stmt.step()
    }
  }

  public override suspend fun deleteBookmark(address: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM bookmarks WHERE address = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, address)
      _stmt.step()
    }
  }

  /**
   * Removes every finding in one statement and leaves the bookmarks table untouched; an
   * observeFindings collector then receives an empty list.
   */
  public override suspend fun clearFindings(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM findings"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun clearBookmarks(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM bookmarks"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * The list is empty because every column maps from String, Long or Boolean without a type
   * converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
