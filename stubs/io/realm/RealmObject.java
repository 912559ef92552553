// Stand-in for Realm Java (io.realm), whose native core cannot load on the JVM: a small working
// replacement that keeps each store as a Gson JSON file.
package io.realm;

/**
 * Base class of the stored model classes. It holds no state, so Gson writes only the model's own
 * fields.
 */
public abstract class RealmObject {
}
