/*
 * Seeds settle channels, third-platform bill details, delivery and Alipay bills and three bank
 * receipts, runs FdMoneyCheckService.o2oReturnMoneyCheck over 2026-12-01 to 2026-12-11, and checks
 * how each receipt and detail was matched and settled.
 */
package com.garneno.hys.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garneno.hys.task.job.fd.vo.O2oReturnMoneyCheckReq;
import com.garneno.hys.task.service.FdMoneyCheckService;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

class O2oReturnMoneyCheckTest extends JobTestSupport {

    @Test
    void receiptsAreCheckedAgainstTheirBillDetails() {
        mdt.update("INSERT INTO mdt_fd_merchant_settle_channel (merchant_id, settle_type, channel_service_code) VALUES (101, 1, 'MTYY_O2O'), (102, 1, 'ELM_O2O')");
        // Only merchant 101 gets a service rate; 0.05 drives the dyyf amounts asserted below.
        mdt.update("INSERT INTO mdt_fd_merchant_settle_config (merchant_id, service_rate) VALUES (101, 0.05)");
        // Receipt R1 of 12-11 looks back to 12-08 through 12-10, which takes details 1 and 2, 80 +
        // 15 = 95, and leaves out detail 3 of 12-07.
        mdt.update("INSERT INTO mdt_fd_third_bill_detail (id, merchant_id, channel_service_code, bill_id, thirdplatform_code, order_code, business_date,"
                + " merchant_settle_amount, total_item_amount, merchant_discount_amount, freight_revenue, packing_amount, brokerage_amount, prescription_amount) VALUES"
                + " (1, 101, 'MTYY_O2O', 'MB1', 'MTO1', 'HYS-O1', '2026-12-09', 80.00, 100.00, 6.00, 6.00, 2.00, 12.00, 1.00),"
                + " (2, 101, 'MTYY_O2O', 'MB2', 'MTO2', NULL, '2026-12-10', 15.00, 15.00, 0, 0, 0, 0, NULL),"
                + " (3, 101, 'MTYY_O2O', 'MB3', 'MTO3', NULL, '2026-12-07', 50.00, 50.00, 0, 0, 0, 0, NULL),"
                + " (4, 102, 'ELM_O2O', 'E1', 'EO1', NULL, '2026-12-10', 30.00, 30.00, 0, 0, 0, 0, NULL),"
                + " (5, 103, 'JDDJ_O2O', 'J1', 'JO1', NULL, '2025-01-01', 12.00, 12.00, 0, 0, 0, 0, NULL)");
        // a rerun of the CanDao sync stores the delivery bill of HYS-O1 twice
        mdt.update("INSERT INTO mdt_fd_logistics_bill (id, platform, logistics_amount, thirdplatform_code) VALUES (1, 1, 5.00, 'HYS-O1'), (2, 1, 5.00, 'HYS-O1')");
        // Both Alipay rows belong to order MTO1 of detail 1 and supply the charged 3.00 and the
        // service fee 0.60 used in its received amount.
        mdt.update("INSERT INTO mdt_fd_pay_platform_bill (id, platform, channel_service_code, thirdplatform_code, charged_item_amount, service_amount, finance_id)"
                + " VALUES (1, 1, 'MTYY_O2O', 'MTO1', 0, 0.60, 'F1'), (2, 1, 'MTYY_O2O', 'MTO1', 3.00, 0, 'F2')");
        mdt.update("INSERT INTO mdt_fd_bank_receipt_bill (id, merchant_id, bill_status, bank_voucher_no, channel_service_code, receipt_time, receipt_amount) VALUES"
                + " (11, 101, -1, 'R1', 'MTYY_O2O', '2026-12-11', 95.00), (12, NULL, -1, 'R2', 'ELM_O2O', '2026-12-10', 31.00),"
                + " (13, NULL, -1, 'R3', 'JDDJ_O2O', '2026-12-10', 12.00)");
        O2oReturnMoneyCheckReq req = new O2oReturnMoneyCheckReq();
        req.setStartDate("2026-12-01");
        req.setEndDate("2026-12-11");
        context.getBean(FdMoneyCheckService.class).o2oReturnMoneyCheck(req);

        String receipt = "SELECT * FROM mdt_fd_bank_receipt_bill WHERE id = ?";
        String detail = "SELECT * FROM mdt_fd_third_bill_detail WHERE id = ?";
        // Meituan: the details of 3 to 1 days before the receipt add up to its amount
        Map<String, Object> consistent = mdt.queryForMap(receipt, 11);
        assertEquals(1, consistent.get("bill_status"));
        assertEquals(0, consistent.get("settle_method"));
        assertNotNull(consistent.get("collate_correct_time"));
        // dyyf = (100 - 6) x 0.05 = 4.70; income = 1 + 12 + 4.70 + logistics 5; received = Alipay 3 + 80 - 2 - 5 - 4.70 - 0.60
        Map<String, Object> adjusted = mdt.queryForMap(detail, 1);
        // Detail 1 comes to 70.70 + 22.70 = 93.40 against its settle amount of 80, so it is
        // expected at status 2, unlike the balanced detail 2 below.
        assertEquals(new BigDecimal("70.70"), adjusted.get("received_amount"));
        // Income counts the logistics fee of HYS-O1 once, 5.00, although two rows were inserted
        // for it.
        assertEquals(new BigDecimal("22.70"), adjusted.get("income_amount"));
        assertEquals(2, adjusted.get("settle_status"));
        assertEquals(11L, adjusted.get("receipt_bill_id"));
        // 15 = received 14.25 + income 0.75: balanced, so to be settled
        Map<String, Object> settled = mdt.queryForMap(detail, 2);
        assertEquals(new BigDecimal("14.25"), settled.get("received_amount"));
        assertEquals(new BigDecimal("0.75"), settled.get("income_amount"));
        assertEquals(3, settled.get("settle_status"));
        assertNotNull(settled.get("collate_correct_time"));
        // Detail 3's business date lies four days before the receipt, outside the window, so it
        // stays unlinked.
        assertNull(mdt.queryForMap(detail, 3).get("receipt_bill_id"));
        // Ele.me: the receipt's day adds up to 30, not 31
        assertEquals(0, mdt.queryForMap(receipt, 12).get("bill_status"));
        Map<String, Object> inconsistent = mdt.queryForMap(detail, 4);
        // On a mismatch the detail is still linked to receipt 12 and marked 1, but no amounts are
        // worked out.
        assertEquals(1, inconsistent.get("settle_status"));
        assertEquals(12L, inconsistent.get("receipt_bill_id"));
        assertNull(inconsistent.get("received_amount"));
        // a receipt of another channel is not checked against that channel's details of any day
        assertEquals(-1, mdt.queryForMap(receipt, 13).get("bill_status"));
        assertNull(mdt.queryForMap(detail, 5).get("receipt_bill_id"));
    }
}
