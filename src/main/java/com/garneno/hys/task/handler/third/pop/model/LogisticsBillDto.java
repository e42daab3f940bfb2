/*
 * Paging and string date range for a CanDao delivery bill request, sent inside PopBaseInput.
 */
package com.garneno.hys.task.handler.third.pop.model;

import lombok.Data;

@Data
public class LogisticsBillDto {
    private int pageSize;
    private int page;
    private String beginDate;
    private String endDate;
}
