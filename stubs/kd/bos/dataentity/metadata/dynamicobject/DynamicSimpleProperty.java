// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
