// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.dataentity.resource;

public class ResManager {
    /** Gives back the text, formatted with its arguments when it has some. */
    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        // Ignores resourceId; the platform looks the text up by it.
        return args.length == 0 ? text : String.format(text, args);
    }
}
