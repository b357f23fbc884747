// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.form.events;

import kd.bos.mvc.list.ListDataProvider;

/** Carries the list's data provider; a plug-in may hand in its own. */
public class BeforeCreateListDataProviderArgs {
    private ListDataProvider listDataProvider = new ListDataProvider();

    public ListDataProvider getListDataProvider() {
        return listDataProvider;
    }

    public void setListDataProvider(ListDataProvider listDataProvider) {
        this.listDataProvider = listDataProvider;
    }
}
