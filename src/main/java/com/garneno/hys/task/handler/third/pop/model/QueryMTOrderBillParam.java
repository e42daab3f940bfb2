/*
 * Meituan bill query over a start to end time span for one platform shop, paged by pageIndex and
 * pageSize.
 */
package com.garneno.hys.task.handler.third.pop.model;

import lombok.Data;

@Data
public class QueryMTOrderBillParam {
    private String startTime;
    private String endTime;
    private String platformShopId;
    private Long pageSize;
    private Long pageIndex;
}
