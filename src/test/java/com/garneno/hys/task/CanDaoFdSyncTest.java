/*
 * Runs the CanDao delivery bill sync over one day with pages of two rows, then checks which orders
 * it stored and at what amount.
 */
package com.garneno.hys.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garneno.hys.task.job.fd.vo.CanDaoFdSyncReq;
import com.garneno.hys.task.service.FdSyncService;

import java.math.BigDecimal;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CanDaoFdSyncTest extends JobTestSupport {

    @Test
    void storesTheDeliveryBillsOfEveryPageOncePerOrder() {
        CanDaoFdSyncReq req = new CanDaoFdSyncReq();
        req.setStartDate("2026-12-10");
        req.setEndDate("2026-12-10");
        req.setSize(2L);
        context.getBean(FdSyncService.class).canDaoFdSync(req);

        // Collectors.toMap throws on a repeated key, so a second stored row for any order code
        // fails the test before the map comparison.
        Map<String, Object> amounts = mdt.queryForList("SELECT thirdplatform_code, logistics_amount FROM mdt_fd_logistics_bill WHERE platform = 1 AND del = 0")
                .stream().collect(Collectors.toMap(r -> (String) r.get("thirdplatform_code"), r -> r.get("logistics_amount")));
        // page 1: HYS-O1 twice, the first kept; page 2: D3 without an order number; D9 lies outside the dates
        assertEquals(Map.of("HYS-O1", new BigDecimal("5.50"), "D3", new BigDecimal("7.00")), amounts);
    }
}
