// Stand-in for the HR and attendance base library, written for this project's callers; not the project's code.
package kd.hr.hbp.common.util;

public class HRStringUtils {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
