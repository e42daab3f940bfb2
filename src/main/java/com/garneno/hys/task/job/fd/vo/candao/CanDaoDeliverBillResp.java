/*
 * One page of CanDao delivery bills: total count, page count, and rows giving the real price for
 * each external and delivery order.
 */
package com.garneno.hys.task.job.fd.vo.candao;

import java.util.List;

import lombok.Data;

@Data
public class CanDaoDeliverBillResp {
    private Integer total;
    private Integer pages;
    private List<Row> rows;

    @Data
    public static class Row {
        private Double realPrice;
        private String extOrderNo;
        private String deliveryOrderId;
    }
}
