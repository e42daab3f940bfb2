/*
 * Mapper for pay platform bills; the injected batchInsert inserts a whole list in one statement
 * without the del column.
 */
package com.garneno.hys.task.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garneno.hys.task.dao.model.fd.MdtFdPayPlatformBill;

import java.util.List;

public interface MdtFdPayPlatformBillMapper extends BaseMapper<MdtFdPayPlatformBill> {
    int batchInsert(List<MdtFdPayPlatformBill> list);
}
