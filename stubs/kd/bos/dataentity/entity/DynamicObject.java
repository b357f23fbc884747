// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** A record: values by property name. The getters take dotted paths through referenced records. */
public class DynamicObject {
    private final DynamicObjectType dataEntityType;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        DynamicObject reference = (DynamicObject) values.get(path.substring(0, dot));
        return reference == null ? null : reference.get(path.substring(dot + 1));
    }

    /** Fails, as on the platform, for a name that the type lacks. */
    public void set(String name, Object value) {
        if (dataEntityType.getProperties().stream().noneMatch(p -> p.getName().equals(name))) {
            throw new IllegalArgumentException("No property " + name + " on this entity type");
        }
        values.put(name, value);
    }

    public long getLong(String path) {
        Object value = get(path);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public Object getPkValue() {
        return get("id");
    }
}
