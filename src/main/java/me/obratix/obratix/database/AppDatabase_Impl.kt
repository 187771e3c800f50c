package me.obratix.obratix.database

import app.coroutines.PageCache
import dao.CacheDao
import app.dispatch2.TaskDispatcher
import room.OpenDelegate
import schema.SchemaDelegate
import kotlin.reflect.KClass

class AppDatabase_Impl : AppDatabase() {

    val daoLazy = lazy(TaskDispatcher(this, 19))

    override fun createOpenHelper(): OpenDelegate {
        return SchemaDelegate(this)
    }

    override fun createInvalidationTracker(): PageCache {
        // Only the recommended_tracks table is tracked, with no view or shadow-table mappings.
        return PageCache(this, LinkedHashMap<String, String>(), LinkedHashMap<String, Set<String>>(), "recommended_tracks")
    }

    override fun getAutoMigrations(autoMigrationSpecs: LinkedHashMap<*, *>): List<*> {
        return ArrayList<Any>()
    }

    override fun getRequiredTypeConverters(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
        val types = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        val kClass: KClass<*> = CacheDao::class
        val emptyList: List<KClass<*>> = emptyList()
        // CacheDao needs no type converters.
        types[kClass] = emptyList
        return types
    }

    override fun getRequiredAutoMigrationSpecs(): Set<KClass<*>> {
        return LinkedHashSet<KClass<*>>()
    }

    override fun cacheDao(): CacheDao {
        // The DAO is built once on first use and shared after that.
        return daoLazy.value as CacheDao
    }
}
