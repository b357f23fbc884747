// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.form;

/** Names the plug-in and the action id that a closing form reports back to. */
public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }
}
