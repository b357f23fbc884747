// Stand-in for the form platform, written for this project's callers; not the project's code.
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
