/*
 * The businessParam type varies per call, for example QueryMTOrderBillParam for the Meituan bill
 * query.
 */
package com.garneno.hys.task.handler.third.pop.model;

import lombok.Data;

/**
 * POP网关的请求
 */
@Data
public class PopBaseInput<T> {
    private String channelCode;
    private String merchantShopId;
    private String source;
    private T businessParam;
}
