/*
 * Eleme bill query for one bill date and platform shop, paged by page and pageSize.
 */
package com.garneno.hys.task.handler.third.pop.model;

import lombok.Data;

@Data
public class QueryELMOrderBillParam {
    private String billDate;
    private String platformShopId;
    private Long pageSize;
    private Long page;
}
