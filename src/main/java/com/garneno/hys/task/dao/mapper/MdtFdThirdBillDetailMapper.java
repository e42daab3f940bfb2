/*
 * Mapper for third-party bill detail rows, plus a lookup in mdt_order that maps third order codes
 * to middle-platform order codes and cost price.
 */
package com.garneno.hys.task.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garneno.hys.task.dao.model.fd.MdtFdThirdBillDetail;
import com.garneno.hys.task.dao.vo.OderCodeInfoVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface MdtFdThirdBillDetailMapper extends BaseMapper<MdtFdThirdBillDetail> {
    /**
     * Inserts the list in one statement; the lookup below puts its codes into an IN list, so it
     * needs at least one code to build valid SQL.
     */
    int batchInsert(List<MdtFdThirdBillDetail> list);

    /**
     * 按三方订单号查中台订单号与商品成本
     */
    @Select("<script>SELECT third_order_code AS third_code, order_code AS mdt_order_code, cost_price FROM mdt_order"
            + " WHERE third_order_code IN <foreach collection='thirdOrderCodes' item='code' open='(' separator=',' close=')'>#{code}</foreach></script>")
    List<OderCodeInfoVo> selectOrderCodeByThirdOrderCodes(@Param("thirdOrderCodes") List<String> thirdOrderCodes);
}
