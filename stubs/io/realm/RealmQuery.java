// Stand-in for Realm Java (io.realm), whose native core cannot load on the JVM: a small working
// replacement that keeps each store as a Gson JSON file.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A query over one model class: equalTo conditions, all of which must hold, are checked by
 * reading the named field through reflection when findAll or max runs.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        conditions.add(new String[]{field, value});
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> out = new ArrayList<>();
        for (E row : realm.table(clazz)) {
            boolean match = true;
            for (String[] c : conditions) {
                if (!Objects.equals(value(row, c[0]), c[1])) match = false;
            }
            if (match) out.add(row);
        }
        return new RealmResults<>(realm, clazz, out);
    }

    /** Largest value of a numeric field over the matching rows, or null when none match. */
    public Number max(String field) {
        Number max = null;
        for (E row : findAll()) {
            Number n = (Number) value(row, field);
            if (n != null && (max == null || n.doubleValue() > max.doubleValue())) max = n;
        }
        return max;
    }

    private Object value(E row, String field) {
        try {
            Field f = clazz.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + field + " in " + clazz.getSimpleName(), e);
        }
    }
}
