/*
 * Stand-in for the hosting platform: a query condition, "=" or "in" (against a collection), on a
 * field that may be dotted. A referenced entity is compared by its id; values are compared as text.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).get("id");
        }
        String text = String.valueOf(actual);
        Collection<?> expected = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        return expected.stream().anyMatch(item -> String.valueOf(item).equals(text));
    }
}
