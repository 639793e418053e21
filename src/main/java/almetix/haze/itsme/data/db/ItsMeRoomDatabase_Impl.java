/*
 * Implements the app's Room database over five tables: activities, finance records, categories,
 * finance accounts and budgets. createOpenHelper sets up a RoomOpenHelper delegate whose callbacks
 * create or drop the tables and check each table against its expected columns after a migration.
 * On open, the delegate also starts the invalidation tracker, which drives the DAOs' LiveData
 * queries. Each DAO getter creates its implementation lazily under a lock on this database, so
 * concurrent callers share one instance per DAO type.
 */
package almetix.haze.itsme.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Hides raw-type and deprecated-API warnings for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ItsMeRoomDatabase_Impl extends ItsMeRoomDatabase {
  // Volatile so that the unlocked first read in getActivityDao sees a fully built DAO once another
  // thread has stored it.
  private volatile ActivityDao _activityDao;

  private volatile FinanceRecordDao _financeRecordDao;

  private volatile CategoryDao _categoryDao;

  private volatile AccountDao _financialAccountDao;

  private volatile BudgetDao _budgetDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 and the two strings passed after this delegate let the helper decide whether an
    // existing file matches this schema. The first string must equal the value createAllTables
    // writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes every entity table so createAllTables can rebuild them, and IF EXISTS lets this
        // run on a partly created file. room_master_table is not dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `activities_table`");
        _db.execSQL("DROP TABLE IF EXISTS `finance_record_table`");
        _db.execSQL("DROP TABLE IF EXISTS `category_table`");
        _db.execSQL("DROP TABLE IF EXISTS `finance_accounts_table`");
        _db.execSQL("DROP TABLE IF EXISTS `budget_table`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column types and NOT NULL flags here must match the TableInfo built in
        // validateMigration, or a later check fails. activities_table has a plain primary key,
        // while every other table here uses AUTOINCREMENT, which stops SQLite from reusing ids of
        // deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `activities_table` (`id` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `finance_record_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `note` TEXT, `price` REAL NOT NULL, `accountId` INTEGER NOT NULL, `typeString` TEXT, `payedTo` TEXT, `location` TEXT, `timestamp` INTEGER NOT NULL, `activityId` INTEGER NOT NULL, `tags` TEXT, `transactionFrom` INTEGER NOT NULL, `transactionFee` REAL NOT NULL, `exchangeRate` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `color` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `finance_accounts_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `currencyCode` TEXT, `currencySymbol` TEXT, `balance` REAL NOT NULL, `initalBalance` REAL NOT NULL)");
        // The column names and order match the INSERT and UPDATE statements in BudgetDaoImpl,
        // where budgetId is the AUTOINCREMENT key fed by nullif.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `budget_table` (`budgetId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `budgetName` TEXT, `budgetTagsNCategories` TEXT, `maxValue` REAL NOT NULL, `currentValue` REAL NOT NULL, `type` TEXT, `currencyCode` TEXT, `includeEverything` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity string in a single row with key 42, and INSERT OR REPLACE
        // keeps it at one row. The helper reads this value back on later opens and compares it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4f6d674b3b6dee0670587e0dd90a88a9\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and the user callbacks run, so both see the open
        // connection.
        ItsMeRoomDatabase_Impl.this.mDatabase = _db;
        // Prepares change tracking on this connection, so later writes to the five listed tables
        // can mark LiveData queries for another run.
        ItsMeRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        // Callbacks are optional and come from outside this class, so a null list means none are
        // registered.
        if (ItsMeRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ItsMeRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ItsMeRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the file is first created, and passes that event on to each registered
        // callback.
        if (ItsMeRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ItsMeRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ItsMeRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For each table, builds the expected layout and compares it with the one read from the
        // file; any difference throws with both layouts in the message. In TableInfo.Column, the
        // third argument is NOT NULL and the fourth is the position in the primary key, with 0
        // meaning not part of the key.
        final HashMap<String, TableInfo.Column> _columnsActivitiesTable = new HashMap<String, TableInfo.Column>(4);
        _columnsActivitiesTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsActivitiesTable.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsActivitiesTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsActivitiesTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // No foreign keys or indices are expected, so the expected layout contains only columns.
        final HashSet<TableInfo.ForeignKey> _foreignKeysActivitiesTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActivitiesTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActivitiesTable = new TableInfo("activities_table", _columnsActivitiesTable, _foreignKeysActivitiesTable, _indicesActivitiesTable);
        // Reads the table's actual columns, keys and indices from the migrated file for the
        // comparison.
        final TableInfo _existingActivitiesTable = TableInfo.read(_db, "activities_table");
        if (! _infoActivitiesTable.equals(_existingActivitiesTable)) {
          throw new IllegalStateException("Migration didn't properly handle activities_table(almetix.haze.itsme.data.db.UserActivity).\n"
                  + " Expected:\n" + _infoActivitiesTable + "\n"
                  + " Found:\n" + _existingActivitiesTable);
        }
        // Fourteen expected columns, the same count as the CREATE statement for
        // finance_record_table.
        final HashMap<String, TableInfo.Column> _columnsFinanceRecordTable = new HashMap<String, TableInfo.Column>(14);
        _columnsFinanceRecordTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFinanceRecordTable.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        _columnsFinanceRecordTable.put("note", new TableInfo.Column("note", "TEXT", false, 0));
        _columnsFinanceRecordTable.put("price", new TableInfo.Column("price", "REAL", true, 0));
        _columnsFinanceRecordTable.put("accountId", new TableInfo.Column("accountId", "INTEGER", true, 0));
        _columnsFinanceRecordTable.put("typeString", new TableInfo.Column("typeString", "TEXT", false, 0));
        _columnsFinanceRecordTable.put("payedTo", new TableInfo.Column("payedTo", "TEXT", false, 0));
        _columnsFinanceRecordTable.put("location", new TableInfo.Column("location", "TEXT", false, 0));
        _columnsFinanceRecordTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsFinanceRecordTable.put("activityId", new TableInfo.Column("activityId", "INTEGER", true, 0));
        _columnsFinanceRecordTable.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        _columnsFinanceRecordTable.put("transactionFrom", new TableInfo.Column("transactionFrom", "INTEGER", true, 0));
        _columnsFinanceRecordTable.put("transactionFee", new TableInfo.Column("transactionFee", "REAL", true, 0));
        _columnsFinanceRecordTable.put("exchangeRate", new TableInfo.Column("exchangeRate", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFinanceRecordTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFinanceRecordTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFinanceRecordTable = new TableInfo("finance_record_table", _columnsFinanceRecordTable, _foreignKeysFinanceRecordTable, _indicesFinanceRecordTable);
        final TableInfo _existingFinanceRecordTable = TableInfo.read(_db, "finance_record_table");
        if (! _infoFinanceRecordTable.equals(_existingFinanceRecordTable)) {
          throw new IllegalStateException("Migration didn't properly handle finance_record_table(almetix.haze.itsme.data.db.FinanceRecord).\n"
                  + " Expected:\n" + _infoFinanceRecordTable + "\n"
                  + " Found:\n" + _existingFinanceRecordTable);
        }
        // The category table expects three columns, with id as the only key column.
        final HashMap<String, TableInfo.Column> _columnsCategoryTable = new HashMap<String, TableInfo.Column>(3);
        _columnsCategoryTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCategoryTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCategoryTable.put("color", new TableInfo.Column("color", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryTable = new TableInfo("category_table", _columnsCategoryTable, _foreignKeysCategoryTable, _indicesCategoryTable);
        final TableInfo _existingCategoryTable = TableInfo.read(_db, "category_table");
        if (! _infoCategoryTable.equals(_existingCategoryTable)) {
          throw new IllegalStateException("Migration didn't properly handle category_table(almetix.haze.itsme.data.db.Category).\n"
                  + " Expected:\n" + _infoCategoryTable + "\n"
                  + " Found:\n" + _existingCategoryTable);
        }
        // The account table expects six columns, and initalBalance must keep this exact spelling
        // to match the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFinanceAccountsTable = new HashMap<String, TableInfo.Column>(6);
        _columnsFinanceAccountsTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFinanceAccountsTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFinanceAccountsTable.put("currencyCode", new TableInfo.Column("currencyCode", "TEXT", false, 0));
        _columnsFinanceAccountsTable.put("currencySymbol", new TableInfo.Column("currencySymbol", "TEXT", false, 0));
        _columnsFinanceAccountsTable.put("balance", new TableInfo.Column("balance", "REAL", true, 0));
        _columnsFinanceAccountsTable.put("initalBalance", new TableInfo.Column("initalBalance", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFinanceAccountsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFinanceAccountsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFinanceAccountsTable = new TableInfo("finance_accounts_table", _columnsFinanceAccountsTable, _foreignKeysFinanceAccountsTable, _indicesFinanceAccountsTable);
        final TableInfo _existingFinanceAccountsTable = TableInfo.read(_db, "finance_accounts_table");
        if (! _infoFinanceAccountsTable.equals(_existingFinanceAccountsTable)) {
          throw new IllegalStateException("Migration didn't properly handle finance_accounts_table(almetix.haze.itsme.data.db.FinancialAccount).\n"
                  + " Expected:\n" + _infoFinanceAccountsTable + "\n"
                  + " Found:\n" + _existingFinanceAccountsTable);
        }
        // Matches budget_table as created above. For example, maxValue is ("REAL", true, 0),
        // meaning REAL NOT NULL and not a key, the same as "REAL NOT NULL" in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsBudgetTable = new HashMap<String, TableInfo.Column>(8);
        _columnsBudgetTable.put("budgetId", new TableInfo.Column("budgetId", "INTEGER", true, 1));
        _columnsBudgetTable.put("budgetName", new TableInfo.Column("budgetName", "TEXT", false, 0));
        _columnsBudgetTable.put("budgetTagsNCategories", new TableInfo.Column("budgetTagsNCategories", "TEXT", false, 0));
        _columnsBudgetTable.put("maxValue", new TableInfo.Column("maxValue", "REAL", true, 0));
        _columnsBudgetTable.put("currentValue", new TableInfo.Column("currentValue", "REAL", true, 0));
        _columnsBudgetTable.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsBudgetTable.put("currencyCode", new TableInfo.Column("currencyCode", "TEXT", false, 0));
        _columnsBudgetTable.put("includeEverything", new TableInfo.Column("includeEverything", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBudgetTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBudgetTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBudgetTable = new TableInfo("budget_table", _columnsBudgetTable, _foreignKeysBudgetTable, _indicesBudgetTable);
        final TableInfo _existingBudgetTable = TableInfo.read(_db, "budget_table");
        if (! _infoBudgetTable.equals(_existingBudgetTable)) {
          throw new IllegalStateException("Migration didn't properly handle budget_table(almetix.haze.itsme.data.db.Budget).\n"
                  + " Expected:\n" + _infoBudgetTable + "\n"
                  + " Found:\n" + _existingBudgetTable);
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before the migration steps change any tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "4f6d674b3b6dee0670587e0dd90a88a9", "647e2a3138e7e72efad38e1dbc36a0ae");
    // The file name and the open callback go into the helper configuration, and a null name gives
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // Uses the factory from the caller's configuration, so the SQLite implementation chosen when
    // building the database is the one used here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no full-text or view tables, so the tracker watches
    // only the five named tables. Their names must match the table names exactly for LiveData
    // queries to be told of changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "activities_table","finance_record_table","category_table","finance_accounts_table","budget_table");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because deleting every row is a blocking operation.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five tables are cleared inside one transaction, so either all of them end up empty or
      // none do.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `activities_table`");
      _db.execSQL("DELETE FROM `finance_record_table`");
      _db.execSQL("DELETE FROM `category_table`");
      _db.execSQL("DELETE FROM `finance_accounts_table`");
      _db.execSQL("DELETE FROM `budget_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete, a full WAL checkpoint flushes the changes into the main file. VACUUM
      // then runs only when no outer transaction is still open, because VACUUM cannot run inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ActivityDao getActivityDao() {
    // Double-checked locking: the unlocked read handles the common case, and the second check
    // under the lock stops two threads from each building a DAO.
    if (this._activityDao != null) {
      return this._activityDao;
    } else {
      synchronized(this) {
        if(this._activityDao == null) {
          this._activityDao = new ActivityDaoImpl(this);
        }
        return this._activityDao;
      }
    }
  }

  // Same once-only lazy creation as getActivityDao.
  @Override
  public FinanceRecordDao getFinanceRecordDao() {
    if (this._financeRecordDao != null) {
      return this._financeRecordDao;
    } else {
      synchronized(this) {
        if(this._financeRecordDao == null) {
          this._financeRecordDao = new FinanceRecordDaoImpl(this);
        }
        return this._financeRecordDao;
      }
    }
  }

  @Override
  public CategoryDao getCategoryDao() {
    if (this._categoryDao != null) {
      return this._categoryDao;
    } else {
      synchronized(this) {
        if(this._categoryDao == null) {
          this._categoryDao = new CategoryDaoImpl(this);
        }
        return this._categoryDao;
      }
    }
  }

  // Returns a FinanceAccountDaoImpl behind the AccountDao interface and caches it in
  // _financialAccountDao.
  @Override
  public AccountDao getAccountDao() {
    if (this._financialAccountDao != null) {
      return this._financialAccountDao;
    } else {
      synchronized(this) {
        if(this._financialAccountDao == null) {
          this._financialAccountDao = new FinanceAccountDaoImpl(this);
        }
        return this._financialAccountDao;
      }
    }
  }

  // Repeated calls on this database return the same BudgetDaoImpl, and so the same three adapters.
  @Override
  public BudgetDao getBudgetDao() {
    if (this._budgetDao != null) {
      return this._budgetDao;
    } else {
      synchronized(this) {
        if(this._budgetDao == null) {
          this._budgetDao = new BudgetDaoImpl(this);
        }
        return this._budgetDao;
      }
    }
  }
}
