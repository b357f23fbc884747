// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition on a dotted property path: "=" or "in", a reference compared by its id. */
public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        switch (compare) {
            case "=":
                return Objects.equals(actual, value);
            case "in":
                return ((Collection<?>) value).contains(actual);
            default:
                throw new IllegalArgumentException("Unsupported compare " + compare);
        }
    }
}
