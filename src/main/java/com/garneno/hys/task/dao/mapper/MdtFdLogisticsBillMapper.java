/*
 * Mapper for logistics bills, with the injected batchInsert that leaves del out of the insert.
 */
package com.garneno.hys.task.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garneno.hys.task.dao.model.fd.MdtFdLogisticsBill;

import java.util.List;

public interface MdtFdLogisticsBillMapper extends BaseMapper<MdtFdLogisticsBill> {
    int batchInsert(List<MdtFdLogisticsBill> list);
}
