/*
 * Mapper for bank receipt bills; batchInsert is injected by TaskConfig and writes every column
 * except del.
 */
package com.garneno.hys.task.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garneno.hys.task.dao.model.fd.MdtFdBankReceiptBill;

import java.util.List;

public interface MdtFdBankReceiptBillMapper extends BaseMapper<MdtFdBankReceiptBill> {
    int batchInsert(List<MdtFdBankReceiptBill> list);
}
