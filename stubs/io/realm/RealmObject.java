package io.realm;

/**
 * Stands in for Realm (io.realm), in-memory: the base class of stored model classes. It holds no
 * state, so Gson and Java serialization see only the model's own fields.
 */
public abstract class RealmObject {
}
