package com.privodex.Util;

/**
 * A step to run later, e.g. when an animation or layout finishes.
 */
public interface Executor {
    void execute();
}
