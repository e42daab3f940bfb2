/*
 * Holds the del flag value that marks a row as not deleted.
 */
package com.garneno.hys.task.api.constants;

public interface Contants {
    /**
     * 未删除
     */
    Long del = 0L;
}
