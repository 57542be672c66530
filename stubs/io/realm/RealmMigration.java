package io.realm;

/**
 * Stands in for Realm (io.realm), in-memory: a migration handed to the configuration builder.
 * The in-memory store keeps no schema between runs, so nothing is ever migrated and the
 * interface declares no method.
 */
public interface RealmMigration {
}
