// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.mvc.list;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Loads a list's rows: the platform sets its entity, filters and order, getData filters, sorts and pages. */
public class ListDataProvider {
    private String entityId;
    private List<QFilter> qFilters = List.of();
    private String orderBy;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> found = Arrays.asList(new HRBaseServiceHelper(entityId).query(qFilters.toArray(new QFilter[0])));
        if (orderBy != null) {
            found.sort(comparator(orderBy));
        }
        DynamicObjectCollection page = new DynamicObjectCollection();
        found.stream().skip(start).limit(limit).forEach(page::add);
        return page;
    }

    /** "path asc|desc", comma-separated; a reference sorts by its id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] pathAndWay = part.trim().split("\\s+");
            Comparator<DynamicObject> byPath = Comparator.comparing(row -> {
                Object value = row.get(pathAndWay[0]);
                return (Comparable) (value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }, Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(pathAndWay.length > 1 && "desc".equals(pathAndWay[1]) ? byPath.reversed() : byPath);
        }
        return order;
    }
}
