/*
 * Checks the bank receipt sync end to end: ERP income rows are seeded, FdSyncService.bankFdSync
 * copies the matching ones into mdt_fd_bank_receipt_bill, and the test reads back the fields
 * derived from each row.
 */
package com.garneno.hys.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garneno.hys.task.job.fd.vo.BankFdSyncReq;
import com.garneno.hys.task.service.FdSyncService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BankFdSyncTest extends JobTestSupport {

    @Test
    void copiesTheReceiptsOfMeituanAndElemeInTheDates() {
        // Only H1 and H2 should be copied: H3 comes from a payer the mapper's IN list leaves out,
        // and H4's date of 2026-11-30 falls before the requested range.
        erp.update("INSERT INTO erp_bank_account_income_pay_det (hostid, recorddate, amonut, remark, opactname, actno) VALUES"
                + " ('H1', '2026-12-05', 95.00, '8801门店回款', '北京钱袋宝支付技术有限公司', '6222'),"
                + " ('H2', '2026-12-06', 30.00, '20261206结算款', '中国银联股份有限公司', '6222'),"
                + " ('H3', '2026-12-06', 11.00, '8801门店回款', '某某公司', '6222'),"
                + " ('H4', '2026-11-30', 12.00, '8801门店回款', '北京钱袋宝支付技术有限公司', '6222')");
        mdt.update("INSERT INTO mdt_merchant_service_platform (merchant_id, merchant_name, channel_code, middle_merchant_id, third_merchant_id)"
                + " VALUES (201, 'M201', 'MTYY_O2O', 'MID-201', 'MT-201')");
        BankFdSyncReq req = new BankFdSyncReq();
        req.setStartDate("2026-12-01");
        req.setEndDate("2026-12-10");
        // A page size of one puts H1 and H2 on separate pages, so getting two bills shows the sync
        // reads past the first page.
        req.setSize(1L);
        context.getBean(FdSyncService.class).bankFdSync(req);

        List<Map<String, Object>> bills = mdt.queryForList("SELECT * FROM mdt_fd_bank_receipt_bill ORDER BY bank_voucher_no");
        assertEquals(2, bills.size());
        Map<String, Object> meituan = bills.get(0);
        assertEquals("H1", meituan.get("bank_voucher_no"));
        assertEquals("MTYY_O2O", meituan.get("channel_service_code"));
        // The store id is expected to be the leading digits of H1's remark, 8801门店回款.
        assertEquals("8801", meituan.get("store_id"));
        assertEquals(201L, meituan.get("merchant_id"));
        assertEquals(new BigDecimal("95.00"), meituan.get("receipt_amount"));
        assertEquals(new BigDecimal("95.00"), meituan.get("online_settle_amount"));
        assertEquals(new BigDecimal("0.00"), meituan.get("offline_settle_amount"));
        assertEquals(Timestamp.valueOf("2026-12-05 00:00:00"), meituan.get("receipt_time"));
        assertEquals(-1, meituan.get("bill_status"));
        Map<String, Object> eleme = bills.get(1);
        assertEquals("H2", eleme.get("bank_voucher_no"));
        assertEquals("ELM_O2O", eleme.get("channel_service_code"));
        // For the Ele.me receipt the settle id is expected to be the date digits that open its
        // remark, and no merchant is resolved.
        assertEquals("20261206", eleme.get("bank_settle_id"));
        assertNull(eleme.get("merchant_id"));
        assertEquals("中国银联股份有限公司", eleme.get("receipt_company"));
    }
}
