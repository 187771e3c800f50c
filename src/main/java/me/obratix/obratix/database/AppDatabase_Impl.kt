/*
 * Room database implementation for one table, recommended_tracks, at schema version 1.
 * createOpenHelper plugs SchemaDelegate into the SQLite open helper: on first open it creates the
 * table and Room's master table and stores the identity hash, which is checked again on later
 * opens. onOpen then hands the database to Room and starts invalidation tracking. The DAO is built
 * lazily on the first recommendationDao call and reused afterwards.
 */
package me.obratix.obratix.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import dao.AppDao_Impl
import dao.RecommendationDao

class AppDatabase_Impl : AppDatabase() {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls share one DAO instance.
     */
    val daoLazy = lazy { AppDao_Impl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The same hash is passed as both identity and legacy hash. It must match the one stored
        // by createAllTables when an existing database opens.
        val callback = RoomOpenHelper(config, SchemaDelegate(), IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // Only this table is tracked. The empty maps declare no shadow tables and no views.
        return InvalidationTracker(this, LinkedHashMap<String, String>(), LinkedHashMap<String, Set<String>>(), "recommended_tracks")
    }

    override fun clearAllTables() {
        // Removes all rows but keeps the table and the master table.
        runInTransaction { openHelper.writableDatabase.execSQL("DELETE FROM `recommended_tracks`") }
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val types = LinkedHashMap<Class<*>, List<Class<*>>>()
        val kClass: Class<*> = RecommendationDao::class.java
        val emptyList: List<Class<*>> = emptyList()
        // RecommendationDao needs no type converters.
        types[kClass] = emptyList
        return types
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return LinkedHashSet()
    }

    override fun recommendationDao(): RecommendationDao {
        return daoLazy.value
    }

    /** Creates, drops and opens the schema of version 1. */
    private inner class SchemaDelegate : RoomOpenHelper.Delegate(1) {
        override fun createAllTables(db: SupportSQLiteDatabase) {
            // videoId is the primary key, so the table holds at most one row per video id, and
            // every column is NOT NULL.
            db.execSQL("CREATE TABLE IF NOT EXISTS `recommended_tracks` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `author` TEXT NOT NULL, `thumbUrl` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `score` REAL NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`videoId`))")
            db.execSQL(RoomMasterTable.CREATE_QUERY)
            db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
        }

        override fun dropAllTables(db: SupportSQLiteDatabase) {
            // Drops only the data table. The master table and its stored hash stay.
            db.execSQL("DROP TABLE IF EXISTS `recommended_tracks`")
        }

        override fun onCreate(db: SupportSQLiteDatabase) {}

        override fun onOpen(db: SupportSQLiteDatabase) {
            // Stores the open database for Room before invalidation tracking starts on it.
            mDatabase = db
            internalInitInvalidationTracker(db)
        }
    }

    private companion object {
        const val IDENTITY_HASH = "0b1a7e2c9d4f4e3a8c6b5d2e1f0a9c8b"
    }
}
