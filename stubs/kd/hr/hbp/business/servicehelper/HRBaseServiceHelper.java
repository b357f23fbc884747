// Stand-in for the HR and attendance base library, written for this project's callers; not the project's code.
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Queries one entity of an in-memory store. Every query gives back whole records, whatever
 * fields it names.
 */
public class HRBaseServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * Replaces the store with a JSON file: entity id to an array of records. A nested object is a
     * referenced record, yyyy-MM-dd text a date, a whole number a Long. The records of one entity
     * share one type, whose properties are the keys seen.
     */
    public static void load(Path file) throws IOException {
        STORE.clear();
        Map<String, DynamicObjectType> types = new HashMap<>();
        new ObjectMapper().readTree(file.toFile()).fields().forEachRemaining(entity -> {
            List<DynamicObject> records = new ArrayList<>();
            entity.getValue().forEach(node -> records.add(toRecord(node, entity.getKey(), types)));
            STORE.put(entity.getKey(), records);
        });
    }

    private static DynamicObject toRecord(JsonNode node, String typeName, Map<String, DynamicObjectType> types) {
        DynamicObjectType type = types.computeIfAbsent(typeName, name -> new DynamicObjectType());
        DynamicObject record = new DynamicObject(type);
        node.fields().forEachRemaining(field -> {
            String name = field.getKey();
            if (type.getProperties().stream().noneMatch(p -> p.getName().equals(name))) {
                DynamicSimpleProperty property = new DynamicSimpleProperty();
                property.setName(name);
                type.getProperties().add(property);
            }
            record.set(name, toValue(field.getValue(), typeName + "." + name, types));
        });
        return record;
    }

    private static Object toValue(JsonNode value, String typeName, Map<String, DynamicObjectType> types) {
        if (value.isObject()) {
            return toRecord(value, typeName, types);
        }
        if (value.isIntegralNumber()) {
            return value.longValue();
        }
        if (value.isNumber()) {
            return value.decimalValue();
        }
        if (value.isTextual() && value.textValue().matches("\\d{4}-\\d{2}-\\d{2}")) {
            return WTCDateUtils.str2Date(value.textValue(), "yyyy-MM-dd");
        }
        return value.isNull() ? null : value.asText();
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return queryOne(fields, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] found = query(filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return STORE.getOrDefault(entityName, List.of()).stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }
}
