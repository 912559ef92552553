// Stand-in for Realm Java (io.realm), whose native core cannot load on the JVM: a small working
// replacement that keeps each store as a Gson JSON file.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The rows a query matched: the stored objects themselves, so setters change the store.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Removes these rows from the store (written by the next commitTransaction) and from this list. */
    public void deleteAllFromRealm() {
        List<E> table = realm.table(clazz);
        for (E row : rows) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == row) table.remove(i--);
            }
        }
        rows.clear();
    }
}
