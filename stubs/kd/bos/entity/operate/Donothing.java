// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.entity.operate;

/** An operation that the platform itself does nothing for; plug-ins act on its key. */
public class Donothing {
    private final String operateKey;

    public Donothing(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
