package com.LorreLio.potobase.utils.migration;

/**
 * The default realm's migration: its stores are rebuilt each start, so no schema step is needed.
 */
public class RealmMigration implements io.realm.RealmMigration {
}
