/*
 * Stand-in for xUtils3's org.xutils.common.Callback (xUtils is not served by the package registries).
 * Only Callback.CancelledException is used: the exception a cancelled request reports.
 */
package org.xutils.common;

public interface Callback {

    class CancelledException extends RuntimeException {
    }
}
