// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Handed to a list plug-in before the list loads: it sets the list's filters and order. */
public class SetFilterEvent {
    private List<QFilter> customQFilters = new ArrayList<>();
    private String orderBy;

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
