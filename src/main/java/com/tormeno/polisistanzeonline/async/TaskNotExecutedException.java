/*
 * Checked exception carrying a fixed message about calling get() before execution.
 */
package com.tormeno.polisistanzeonline.async;

public class TaskNotExecutedException extends Exception {

    public TaskNotExecutedException() {
        super("Task not executed before calling get()");
    }
}
