/*
 * Maps third-party platform bill responses into persistence models. Meituan and Ele.me settlement
 * rows become MdtFdThirdBillDetail records, and CanDao delivery rows become MdtFdLogisticsBill
 * records. Each converter is a stateless static loop that copies or sums fields row by row and
 * fills fixed defaults such as status, data type and creator. The two bill-detail converters
 * return null instead of an empty list when there is no input. The logistics converter also
 * removes duplicates by order code and platform before returning.
 */
package com.garneno.hys.task.job.fd;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garneno.hys.task.api.constants.Contants;
import com.garneno.hys.task.constant.FdConstant;
import com.garneno.hys.task.dao.model.fd.MdtFdLogisticsBill;
import com.garneno.hys.task.dao.model.fd.MdtFdThirdBillDetail;
import com.garneno.hys.task.enums.SettleConfigEnums;
import com.garneno.hys.task.job.fd.vo.candao.CanDaoDeliverBillResp;
import com.garneno.hys.task.job.fd.vo.elm.ElmFdVo;
import com.garneno.hys.task.job.fd.vo.elm.OrderDetailFee;
import com.garneno.hys.task.job.fd.vo.mt.MtBillInfoResp;
import com.garneno.hys.task.job.fd.vo.mt.MtFdVo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

public class FdConvertUtil {
    private static final Logger log = LoggerFactory.getLogger(FdConvertUtil.class);

    /**
     * 美团账单转三方账单明细
     */
    public static List<MdtFdThirdBillDetail> convertMtToBillDetail(MtBillInfoResp mtBill) {
        // A null response and a response with null or empty data both give null, so callers must
        // test for null and not only for an empty list.
        if (mtBill == null) {
            return null;
        }
        List<MtFdVo> mtBillData = mtBill.getData();
        if (CollUtil.isEmpty(mtBillData)) {
            return null;
        }
        List<MdtFdThirdBillDetail> billDetailList = CollUtil.newArrayList();
        for (MtFdVo v: mtBillData) {
            MdtFdThirdBillDetail e = new MdtFdThirdBillDetail();
            e.setMerchantSettleAmount(v.getSettleAmount());
            Long billChargeType = v.getBillChargeType();
            // Convert.toInt turns the Long charge type into an Integer so it can be checked
            // against FdConstant.BILL_CHARGE_TYPE.
            if (FdConstant.BILL_CHARGE_TYPE.contains(Convert.toInt(billChargeType))) {
                // 这些账单类型的商品总额需加上结算金额
                e.setTotalItemAmount(NumberUtil.add(v.getTotalFoodAmount(), v.getSettleAmount()));
            } else {
                e.setTotalItemAmount(v.getTotalFoodAmount());
            }
            // 商户折扣额 = 商家活动金额 + 捐赠金额
            e.setMerchantDiscountAmount(NumberUtil.add(v.getActivityPoiAmount(), v.getWmDonationAmount()));
            e.setPlatformDiscountAmount(v.getActivityMeituanAmount());
            // For any shipping type other than 10 or 30, freightRevenue is left unset.
            if (Objects.equals(v.getShippingType(), 10L) || Objects.equals(v.getShippingType(), 30L)) {
                // 配送类型为10、30时记录用户支付的配送费
                e.setFreightRevenue(v.getUserPayShippingAmount());
            }
            e.setPackingAmount(v.getBoxAmount());
            // Brokerage is the platform charge fee plus the performance service fee.
            e.setBrokerageAmount(NumberUtil.add(v.getPlatformChargeFee(), v.getPerformanceServiceFee()));
            // 处方费
            e.setPrescriptionAmount(v.getPlatformChargeFee2());
            e.setMedicalReimbursementAmount(v.getMedicalInsuranceFee());
            // 配送类型不为10、30的记为平台配送
            e.setLogisticsType(Objects.equals(10L, v.getShippingType()) ||
                    Objects.equals(30L, v.getShippingType()) ? 0 : 1);
            // Charge type 1 gives bill type 1; any other value, including null, gives 2.
            e.setBillType(Objects.equals(billChargeType, 1L) ? 1 : 2);
            e.setBillId(v.getId());
            e.setThirdSettleId(v.getSettleSettingId());
            // A missing order view id leaves thirdplatformCode unset, but the row is still added.
            if(StrUtil.isNotEmpty(v.getWmOrderViewId())) {
                e.setThirdplatformCode(v.getWmOrderViewId());
            } else {
                log.info("三方订单号不存在:{}", JSON.toJSONString(v));
            }
            if (StringUtils.isNotEmpty(v.getOrderTime())) {
                // Text that does not match the pattern makes DateUtil.parse throw, which stops the
                // conversion of the whole list.
                e.setOrderCreateTime(DateUtil.parse(v.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
            } else {
                log.warn("订单时间为空{}", JSON.toJSONString(v));
            }
            if (StrUtil.isNotEmpty(v.getDaliyBillDate())) {
                // The daily bill date is epoch seconds as text, multiplied by 1000 to get
                // milliseconds, e.g. "1700000000" becomes 1700000000000.
                DateTime date = DateUtil.date(Convert.toLong(v.getDaliyBillDate())*1000);
                e.setBusinessDate(date);
            }
            e.setTradeDesc(v.getChargeFeeDesc());
            // Every new detail starts at status 0 (to be reconciled) with data type 1.
            e.setSettleStatus(SettleConfigEnums.BillDetailSettleStatusEnum.TO_BE_RECONCILED.code);
            e.setDataType(1);
            e.setCreateBy("system");
            billDetailList.add(e);
        }
        return billDetailList;
    }

    /**
     * 饿了么账单转三方账单明细
     */
    public static List<MdtFdThirdBillDetail> convertElmToBillDetail(List<ElmFdVo> elmFdVos) {
        // Null or empty input gives null, matching the Meituan converter.
        if (CollUtil.isEmpty(elmFdVos)) {
            return null;
        }
        List<MdtFdThirdBillDetail> billDetailList = CollUtil.newArrayList();
        for (ElmFdVo v: elmFdVos) {
            MdtFdThirdBillDetail e = new MdtFdThirdBillDetail();
            // Each row must carry an OrderDetailFee; a null one throws NullPointerException at its
            // first use below.
            OrderDetailFee orderDetailFee = v.getOrderDetailFee();
            e.setMerchantSettleAmount(v.getAmount());
            // 赔偿单的商品总额需加上赔偿金额
            if (Objects.equals(orderDetailFee.getBusinessTypeDesc(), "赔偿单")||Objects.equals(orderDetailFee.getBusinessTypeDesc(), "部分赔偿单")) {
                e.setTotalItemAmount(NumberUtil.add(orderDetailFee.getProductFee(), v.getAmount()));
            } else {
                e.setTotalItemAmount(orderDetailFee.getProductFee());
            }
            // 商户折扣额 = 店铺补贴 + 众包呼叫费 + 配送小费
            e.setMerchantDiscountAmount(NumberUtil.add(orderDetailFee.getShopRate(), orderDetailFee.getZhongbaoCallFee(), orderDetailFee.getDeliveryTipAmount()));
            e.setPlatformDiscountAmount(orderDetailFee.getPlatformRate());
            // Only "自配送" records the send fee as freight revenue; the same test sets logisticsType
            // to 0 further down.
            if (Objects.equals(orderDetailFee.getDeliveryType(), "自配送")) {
                e.setFreightRevenue(orderDetailFee.getSendFee());
            }
            e.setPackingAmount(orderDetailFee.getPackageFee());
            e.setBrokerageAmount(NumberUtil.add(orderDetailFee.getCommission(), orderDetailFee.getPayChannelFee()));
            e.setMedicalReimbursementAmount(orderDetailFee.getMedicalCardPay());
            e.setLogisticsType(Objects.equals("自配送", orderDetailFee.getDeliveryType()) ? 0 : 1);
            // Only "正向单" gives bill type 1; compensation and every other type give 2.
            e.setBillType(Objects.equals(orderDetailFee.getBusinessTypeDesc(), "正向单") ? 1 : 2);
            e.setBillId(String.valueOf(v.getId()));
            e.setThirdplatformCode(v.getEleOrderId());
            if (Objects.nonNull(v.getOrderCreateTime())) {
                // Order create time and payment date are epoch seconds, scaled to milliseconds as
                // in the Meituan converter.
                DateTime date = DateUtil.date(Convert.toLong(v.getOrderCreateTime())*1000);
                e.setOrderCreateTime(date);
            }
            if (Objects.nonNull(v.getPaymentDate())) {
                DateTime date = DateUtil.date(Convert.toLong(v.getPaymentDate())*1000);
                e.setBusinessDate(date);
            }
            e.setTradeDesc(orderDetailFee.getBusinessTypeDesc());
            e.setSettleStatus(SettleConfigEnums.BillDetailSettleStatusEnum.TO_BE_RECONCILED.code);
            e.setDataType(1);
            e.setCreateBy("system");
            billDetailList.add(e);
        }
        return billDetailList;
    }

    /**
     * 餐道配送账单转物流账单，按三方订单号和平台去重
     */
    public static List<MdtFdLogisticsBill> convertCanDaoToLogisticsBill(CanDaoDeliverBillResp canDaoDeliverBillResp) {
        // There is no null check here, so the response and its rows must both be non-null; empty
        // rows give an empty list.
        List<MdtFdLogisticsBill> billList = CollUtil.newArrayList();
        canDaoDeliverBillResp.getRows().stream().forEach(v->{
            MdtFdLogisticsBill m = new MdtFdLogisticsBill();
            // Platform is always 1, so the dedupe key below depends only on the order code.
            m.setPlatform(1);
            m.setDel(Contants.del);
            if(!ObjectUtils.isEmpty(v.getRealPrice())) {
                // The value goes through doubleValue, and BigDecimal.valueOf uses the double's
                // shortest string form, e.g. 12.5 stays 12.5; a missing price becomes zero.
                m.setLogisticsAmount(BigDecimal.valueOf(v.getRealPrice().doubleValue()));
            } else {
                m.setLogisticsAmount(BigDecimal.ZERO);
            }
            // The external order number is used first; if it is empty, the delivery order id is
            // used instead, and that id is also stored as thirdplatformId.
            if (StringUtils.isNotEmpty(v.getExtOrderNo())) {
                m.setThirdplatformCode(v.getExtOrderNo());
            } else {
                m.setThirdplatformCode(v.getDeliveryOrderId());
            }
            m.setThirdplatformId(v.getDeliveryOrderId());
            // Each record gets a generated id before dedupe, so any duplicate that is dropped just
            // throws its id away.
            m.setId(IdWorker.getId());
            m.setCreateBy("hyb-task");
            m.setUpdateBy("hyb-task");
            billList.add(m);
        });
        // The key is code + "-" + platform, e.g. "A100-1", and the merge function keeps the first
        // row for a repeated key. The default toMap builds a HashMap, so the input order is not
        // kept.
        List<MdtFdLogisticsBill> certainBillList = billList.stream().collect(
                Collectors
                        .toMap(item -> item.getThirdplatformCode() + "-" + item.getPlatform(), item -> item, (existing, replacement) -> existing))
                .values().stream().collect(Collectors.toList());
        return certainBillList;
    }
}
