/*
 * Writes an Alipay bill zip for one day into the stub's data folder, runs FdSyncService.taoBaoSync
 * twice for that day and checks that only the order rows of the detail file are stored, each once,
 * with amounts and channel taken from the row.
 */
package com.garneno.hys.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garneno.hys.task.job.fd.vo.TaoFdSyncReq;
import com.garneno.hys.task.service.FdSyncService;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class TaoBaoSyncTest extends JobTestSupport {

    /** Writes the Alipay bill zip of the day with STORED entries, so that each entry's size is in its header. */
    private static void billFile(String day, String... files) throws Exception {
        // The stub answers /taobao/bill with a link under /files/ only when taobao/<day>.zip
        // exists, so the file must be in popData before the sync runs.
        File zip = new File(popData, "taobao/" + day + ".zip");
        zip.getParentFile().mkdirs();
        // GBK applies to the entry names, which hold Chinese text; the contents are encoded the
        // same way below.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GBK"))) {
            for (int i = 0; i < files.length; i += 2) {
                byte[] bytes = files[i + 1].getBytes("GBK");
                ZipEntry entry = new ZipEntry(files[i]);
                // ZipOutputStream rejects a STORED entry unless its size and CRC are set before
                // putNextEntry.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(bytes.length);
                CRC32 crc = new CRC32();
                crc.update(bytes);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(bytes);
            }
        }
    }

    @Test
    void storesTheOrderRowsOfTheBillFileOnce() throws Exception {
        // Only F001 and F002 carry an order number and a payment or refund type; F003 is a
        // withdrawal, F004 has no order number, and the summary file holds no rows.
        billFile("2026-12-10",
                "2088_20261210_业务明细(汇总).csv", "#汇总\n",
                "2088_20261210_业务明细.csv", "#支付宝业务明细查询\n#账号：[2088]\n#起始日期：[2026-12-10]\n#----\n"
                        + "支付宝交易号,商户订单号,商户订单号,业务流水号,发生时间,对方账号,收入金额,支出金额,账户余额,业务渠道,业务类型,备注\n"
                        + "F001 ,,MTO1_meiTuan,B1,2026-12-10 10:00:00,a,25.00,0.15,100,web,在线支付,支付\n"
                        + "F002,,MTO2_jd,B2,2026-12-10 11:00:00,a,0.05,10.00,90,web,交易退款,退款\n"
                        + "F003,,MTO3_meiTuan,B3,2026-12-10 12:00:00,a,5.00,,95,web,提现,提现\n"
                        + "F004,,,B4,2026-12-10 13:00:00,a,5.00,,100,web,在线支付,无订单号\n");
        TaoFdSyncReq req = new TaoFdSyncReq();
        req.setStartDate("2026-12-10");
        context.getBean(FdSyncService.class).taoBaoSync(req);
        // The second run over the same day must add no rows, which the count of two checks.
        context.getBean(FdSyncService.class).taoBaoSync(req);

        List<Map<String, Object>> bills = mdt.queryForList("SELECT * FROM mdt_fd_pay_platform_bill ORDER BY finance_id");
        assertEquals(2, bills.size());
        Map<String, Object> pay = bills.get(0);
        // F001 arrives with a trailing space and is expected trimmed; the order number's suffix
        // after the underscore is expected to pick the channel.
        assertEquals("F001", pay.get("finance_id"));
        assertEquals("MTO1", pay.get("thirdplatform_code"));
        assertEquals("MTYY_O2O", pay.get("channel_service_code"));
        assertEquals(new BigDecimal("25.00"), pay.get("charged_item_amount"));
        assertEquals(new BigDecimal("0.15"), pay.get("service_amount"));
        assertEquals(4, pay.get("bill_type"));
        assertEquals(1, pay.get("platform"));
        assertEquals(Timestamp.valueOf("2026-12-10 10:00:00"), pay.get("bill_date"));
        Map<String, Object> refund = bills.get(1);
        assertEquals("JDDJ_O2O", refund.get("channel_service_code"));
        // For the refund row the expense column becomes the charged amount and the income column
        // the service fee, the reverse of the payment row.
        assertEquals(new BigDecimal("10.00"), refund.get("charged_item_amount"));
        assertEquals(new BigDecimal("0.05"), refund.get("service_amount"));
        assertEquals(2, refund.get("bill_type"));
    }
}
