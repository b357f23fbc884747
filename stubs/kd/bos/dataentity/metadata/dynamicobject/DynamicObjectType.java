// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

/** The type that the records of one entity share: its properties, in order. */
public class DynamicObjectType {
    private final List<DynamicSimpleProperty> properties = new ArrayList<>();

    public List<DynamicSimpleProperty> getProperties() {
        return properties;
    }
}
