/*
 * Stand-in for the hosting platform's data access: an in-memory store of entities, reached
 * through one helper per entity. Rows are kept and handed out as copies, and a row saved without
 * an id gets a new one.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();

    private static final AtomicLong IDS = new AtomicLong(100000L);

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private Map<Long, DynamicObject> rows() {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        return Arrays.stream(filters).allMatch(filter -> filter.test(row));
    }

    /**
     * Returns whole rows; the selected fields are not narrowed.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return rows().values().stream().filter(row -> matches(row, filters))
                .map(DynamicObject::new).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getLong("id") == 0L) {
                dataEntity.set("id", IDS.incrementAndGet());
            }
            rows().put(dataEntity.getLong("id"), new DynamicObject(dataEntity));
        }
    }

    public void deleteByFilter(QFilter[] filters) {
        rows().values().removeIf(row -> matches(row, filters));
    }

    public static void clearAll() {
        STORE.clear();
    }
}
