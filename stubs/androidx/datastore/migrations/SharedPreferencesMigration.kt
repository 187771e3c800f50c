/*
 * Stand-in for Jetpack DataStore's shared-preferences migration (androidx.datastore), which no
 * registry here serves: only the set that asks the migration to take every key, which a branch of
 * the merged androidx.lifecycle.n_2 compares against by identity.
 */
package androidx.datastore.migrations

@JvmField
val MIGRATE_ALL_KEYS: Set<String> = mutableSetOf()
