/*
 * Start and end date accessors, as strings, for requests synced over a date range.
 */
package com.garneno.hys.task.job.fd.interfaces;

/**
 * 按日期区间同步的请求
 */
public interface FdSyncDateQuery {
    String getStartDate();

    String getEndDate();
}
