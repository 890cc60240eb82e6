/*
 * Describes to Room a version-1 database with two tables, findings and bookmarks, each keyed by a
 * NOT NULL text address. createOpenDelegate returns the object Room calls while opening the file:
 * it creates the tables on a new file, drops FTS sync triggers before any migration, compares the
 * on-disk schema with the expected columns, and starts the invalidation tracker on every open. The
 * same two table names appear in the create and drop SQL, the validation,
 * createInvalidationTracker and clearAllTables, so a schema change has to be made in each place.
 * The single DAO is built lazily per database instance, and no migrations or auto-migration specs
 * are declared.
 */
package ru.fentatix.vavilon.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress("ktlint", "detekt")
class LibraryDb_Impl : LibraryDb() {
  /**
   * Built on the first dao() call and bound to this database. Kotlin's default lazy is
   * synchronized, so concurrent first calls still share one instance.
   */
  private val _libraryDao: Lazy<LibraryDao> = lazy {
    LibraryDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash string is also the value createAllTables writes into room_master_table, so
    // the two must stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "e9c9b16660f5d02b781052fd6f717af3", "374363a27b4718526f5ad8ffeed69a77") {
      override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL, which matches the notNull=true flags checked in
        // onValidateSchema. Because address is the primary key, SQLite rejects a second row with
        // the same address unless the insert resolves the conflict.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `findings` (`address` TEXT NOT NULL, `preview` TEXT NOT NULL, `isMeaning` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`address`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`address` TEXT NOT NULL, `preview` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`address`))")
        // The master table holds the stored identity hash. INSERT OR REPLACE on a fixed id keeps
        // it at one row, even if this runs again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e9c9b16660f5d02b781052fd6f717af3')")
      }

      // Only the two entity tables are dropped; room_master_table is left in place.
      override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `findings`")
        connection.execSQL("DROP TABLE IF EXISTS `bookmarks`")
      }

      override fun onCreate(connection: SQLiteConnection) {
      }

      override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so that later writes to findings and bookmarks reach the tracker
        // built in createInvalidationTracker.
        internalInitInvalidationTracker(connection)
      }

      override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before migrations.
        dropFtsSyncTriggers(connection)
      }

      override fun onPostMigrate(connection: SQLiteConnection) {
      }

      override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each Column holds the name, the SQL type, notNull, the primary-key position (1 for
        // address, 0 for columns outside the key) and a null default value.
        val _columnsFindings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFindings.put("address", TableInfo.Column("address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFindings.put("preview", TableInfo.Column("preview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFindings.put("isMeaning", TableInfo.Column("isMeaning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFindings.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFindings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFindings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFindings: TableInfo = TableInfo("findings", _columnsFindings, _foreignKeysFindings, _indicesFindings)
        // The real table description is read from the connection and compared by equals with the
        // expected one. A changed type, nullability or key position therefore fails validation.
        val _existingFindings: TableInfo = read(connection, "findings")
        if (!_infoFindings.equals(_existingFindings)) {
          // On a mismatch the result is false, and the message shows the expected description
          // followed by the found one. The bookmarks table is not checked in this case.
          return RoomOpenDelegate.ValidationResult(false, """
              |findings(ru.fentatix.vavilon.data.FindingEntity).
              | Expected:
              |""".trimMargin() + _infoFindings + """
              |
              | Found:
              |""".trimMargin() + _existingFindings)
        }
        val _columnsBookmarks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBookmarks.put("address", TableInfo.Column("address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("preview", TableInfo.Column("preview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBookmarks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBookmarks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBookmarks: TableInfo = TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks)
        val _existingBookmarks: TableInfo = read(connection, "bookmarks")
        if (!_infoBookmarks.equals(_existingBookmarks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |bookmarks(ru.fentatix.vavilon.data.BookmarkEntity).
              | Expected:
              |""".trimMargin() + _infoBookmarks + """
              |
              | Found:
              |""".trimMargin() + _existingBookmarks)
        }
        // Reached only when both tables match.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // Both maps are empty, so no FTS shadow tables or views are tracked, only the two entity
    // tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "findings", "bookmarks")
  }

  public override fun clearAllTables() {
    // Deletes rows from the same two tables the tracker watches.
    super.performClear(false, "findings", "bookmarks")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The converter list comes from LibraryDao_Impl, the only DAO registered here.
    _typeConvertersMap.put(LibraryDao::class, LibraryDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same lazily built instance on every call.
   */
  public override fun dao(): LibraryDao = _libraryDao.value
}
