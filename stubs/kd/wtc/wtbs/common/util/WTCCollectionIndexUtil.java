// Stand-in for the HR and attendance base library, written for this project's callers; not the project's code.
package kd.wtc.wtbs.common.util;

import java.util.List;
import java.util.Optional;

public class WTCCollectionIndexUtil {
    /** The element at the index, or empty past the end. */
    public static <T> Optional<T> getEleFromList(List<T> list, int index) {
        return index < list.size() ? Optional.ofNullable(list.get(index)) : Optional.empty();
    }
}
