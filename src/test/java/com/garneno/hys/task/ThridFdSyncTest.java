package com.garneno.hys.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.garneno.hys.task.job.fd.FailHelperUtil;
import com.garneno.hys.task.job.fd.vo.FdSyncReq;
import com.garneno.hys.task.service.FdSyncService;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class ThridFdSyncTest extends JobTestSupport {

    @BeforeAll
    static void merchants() {
        // 104 and 105 share the third id MT-4, but 105 has no middle merchant id. 103's MT-BAD is
        // the merchant whose bills fail.
        mdt.update("INSERT INTO mdt_merchant_service_platform (merchant_id, merchant_name, channel_code, middle_merchant_id, third_merchant_id) VALUES"
                + " (101, 'M101', 'MTYY_O2O', 'MID-101', 'MT-1'), (102, 'M102', 'ELM_O2O', 'MID-102', 'ELM-1'),"
                + " (103, 'M103', 'MTYY_O2O', 'MID-103', 'MT-BAD'), (104, 'M104', 'MTYY_O2O', 'MID-104', 'MT-4'), (105, 'M105', 'MTYY_O2O', NULL, 'MT-4')");
        // Only 101 has a settle channel row, whose pull_date the Meituan sync must fill.
        mdt.update("INSERT INTO mdt_fd_merchant_settle_channel (merchant_id, settle_type, channel_service_code) VALUES (101, 1, 'MTYY_O2O')");
        // Gives the cost price expected as cost_of_goods_amount of MB1, whose third order is MTO1.
        mdt.update("INSERT INTO mdt_order (order_code, third_order_code, cost_price) VALUES ('HYS-O1', 'MTO1', 45.50)");
    }

    private static void sync(String channel, Long... merchantIds) {
        FdSyncReq req = new FdSyncReq();
        req.setChannelServiceCode(channel);
        req.setStartDate("2026-12-10");
        req.setEndDate("2026-12-10");
        req.setSearchMerchantIds(List.of(merchantIds));
        // Page size 1 makes every bill a page of its own, so all pages must be read.
        req.setSize(1L);
        context.getBean(FdSyncService.class).thridFdSync(req);
    }

    private static Map<String, Object> detail(String billId) {
        return mdt.queryForMap("SELECT * FROM mdt_fd_third_bill_detail WHERE bill_id = ?", billId);
    }

    private static void assertAmounts(Map<String, Object> row, String... columnsAndAmounts) {
        for (int i = 0; i < columnsAndAmounts.length; i += 2) {
            assertEquals(new BigDecimal(columnsAndAmounts[i + 1]), row.get(columnsAndAmounts[i]), columnsAndAmounts[i]);
        }
    }

    @Test
    void meituanBillsOfEveryPageAreStoredOnce() {
        sync("MTYY_O2O", 101L);
        // A rerun over the same days must leave the count at 2.
        sync("MTYY_O2O", 101L);

        assertEquals(2, mdt.queryForObject("SELECT COUNT(*) FROM mdt_fd_third_bill_detail WHERE merchant_id = 101", Integer.class));
        Map<String, Object> order = detail("MB1");
        assertAmounts(order, "merchant_settle_amount", "80.00", "total_item_amount", "100.00", "merchant_discount_amount", "6.00",
                "platform_discount_amount", "3.00", "freight_revenue", "6.00", "packing_amount", "2.00", "brokerage_amount", "12.00",
                "prescription_amount", "1.00", "medical_reimbursement_amount", "0.50", "cost_of_goods_amount", "45.50");
        assertEquals("HYS-O1", order.get("order_code"));
        assertEquals(0, order.get("logistics_type"));
        assertEquals(1, order.get("bill_type"));
        assertEquals("MTYY_O2O", order.get("channel_service_code"));
        assertEquals("S900", order.get("third_settle_id"));
        assertEquals(Date.valueOf("2026-12-10"), order.get("business_date"));
        // a compensation charge type adds the settle amount to the goods total; shipping type 20 has no freight
        Map<String, Object> compensation = detail("MB2");
        assertAmounts(compensation, "total_item_amount", "35.00", "freight_revenue", "0.00");
        assertEquals(1, compensation.get("logistics_type"));
        assertEquals(2, compensation.get("bill_type"));
        assertNull(compensation.get("order_code"));
        assertNotNull(mdt.queryForObject("SELECT pull_date FROM mdt_fd_merchant_settle_channel WHERE merchant_id = 101", Object.class));
    }

    @Test
    void elemeBillsAreConverted() {
        sync("ELM_O2O", 102L);

        Map<String, Object> compensation = detail("7001");
        assertAmounts(compensation, "merchant_settle_amount", "30.00", "total_item_amount", "40.00", "merchant_discount_amount", "1.70",
                "platform_discount_amount", "0.80", "freight_revenue", "4.00", "packing_amount", "1.00", "brokerage_amount", "2.30");
        assertEquals("EO1", compensation.get("thirdplatform_code"));
        assertEquals("赔偿单", compensation.get("trade_desc"));
        assertEquals(0, compensation.get("logistics_type"));
        assertEquals(2, compensation.get("bill_type"));
        assertEquals(102L, compensation.get("merchant_id"));
        // A freshly synced detail starts unsettled, with status 0.
        assertEquals(0, compensation.get("settle_status"));
        Map<String, Object> order = detail("7002");
        assertAmounts(order, "total_item_amount", "25.00", "freight_revenue", "0.00");
        assertEquals(1, order.get("logistics_type"));
        assertEquals(1, order.get("bill_type"));
    }

    @Test
    void aMerchantWhoseBillsFailIsNotifiedAndTheNextStillSyncs() {
        ListAppender<ILoggingEvent> failures = new ListAppender<>();
        // A ListAppender that is not started drops every event.
        failures.start();
        ((Logger) LoggerFactory.getLogger(FailHelperUtil.class)).addAppender(failures);

        // 103 fails first; the sync must still go on to 104.
        sync("MTYY_O2O", 103L, 104L, 105L);

        // Exactly one error: the skipped 105 is not reported as a failure.
        assertEquals(1, failures.list.size());
        ILoggingEvent failure = failures.list.get(0);
        assertEquals(Level.ERROR, failure.getLevel());
        // The message must start with MT and name merchant 103, and it must carry the exception.
        assertTrue(failure.getFormattedMessage().startsWith("MT") && failure.getFormattedMessage().contains("103"), failure.getFormattedMessage());
        assertNotNull(failure.getThrowableProxy());
        // 104 is stored; 105, without a middle-platform shop id, is skipped
        assertEquals(List.of(104L), mdt.queryForList("SELECT merchant_id FROM mdt_fd_third_bill_detail WHERE bill_id = 'MB4'", Long.class));
    }
}
