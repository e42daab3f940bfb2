/*
 * Reconciles O2O bank receipts against third-party order detail rows and then splits each matched
 * order into an income part and a returned part. o2oReturnMoneyCheck loads receipts still to be
 * verified, finds merchants that settle by O2O on the two channel codes, and for each receipt
 * queries the order details it should cover. If the receipt amount equals the summed merchant
 * settle amounts, checkOrderDetail marks both sides consistent and computes per-order figures from
 * logistics fees (getCdLogisticsMap) and merchant service rates (getBasicRateMap); otherwise both
 * sides are marked inconsistent. Entities are changed in memory and written back by id at the end
 * of each receipt's iteration.
 */
package com.garneno.hys.task.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.comparator.CompareUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garneno.hys.task.api.constants.ChannelServiceCodeEnum;
import com.garneno.hys.task.api.constants.Contants;
import com.garneno.hys.task.dao.mapper.MdtFdBankReceiptBillMapper;
import com.garneno.hys.task.dao.mapper.MdtFdLogisticsBillMapper;
import com.garneno.hys.task.dao.mapper.MdtFdMerchantSettleChannelMapper;
import com.garneno.hys.task.dao.mapper.MdtFdMerchantSettleConfigMapper;
import com.garneno.hys.task.dao.mapper.MdtFdPayPlatformBillMapper;
import com.garneno.hys.task.dao.mapper.MdtFdThirdBillDetailMapper;
import com.garneno.hys.task.dao.mapper.SysConfigMapper;
import com.garneno.hys.task.dao.model.SysConfig;
import com.garneno.hys.task.dao.model.fd.MdtFdBankReceiptBill;
import com.garneno.hys.task.dao.model.fd.MdtFdLogisticsBill;
import com.garneno.hys.task.dao.model.fd.MdtFdMerchantSettleChannel;
import com.garneno.hys.task.dao.model.fd.MdtFdMerchantSettleConfig;
import com.garneno.hys.task.dao.model.fd.MdtFdPayPlatformBill;
import com.garneno.hys.task.dao.model.fd.MdtFdThirdBillDetail;
import com.garneno.hys.task.enums.SettleConfigEnums;
import com.garneno.hys.task.job.fd.vo.O2oReturnMoneyCheckReq;
import com.garneno.hys.task.service.FdMoneyCheckService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 钱对单
 */
@DS("mdt")
@Service
public class FdMoneyCheckServiceImpl implements FdMoneyCheckService {

    private static final Logger log = LoggerFactory.getLogger(FdMoneyCheckServiceImpl.class);
    /**
     * Each mapper reads or updates one table; with the class-level data source annotation these
     * calls run against the data source named mdt.
     */
    @Resource
    private MdtFdPayPlatformBillMapper mdtFdPayPlatformBillMapper;
    @Resource
    private MdtFdMerchantSettleChannelMapper mdtFdMerchantSettleChannelMapper;
    @Resource
    private MdtFdMerchantSettleConfigMapper mdtFdMerchantSettleConfigMapper;
    @Resource
    private MdtFdBankReceiptBillMapper mdtFdBankReceiptBillMapper;
    @Resource
    private MdtFdThirdBillDetailMapper mdtFdThirdBillDetailMapper;
    @Resource
    private MdtFdLogisticsBillMapper mdtFdLogisticsBillMapper;
    @Resource
    private SysConfigMapper sysConfigMapper;

    /**
     * o2o钱对单
     */
    @Override
    public void o2oReturnMoneyCheck(O2oReturnMoneyCheckReq paramReq) {
        // Receipt time is bounded inclusively on both ends and only receipts still to be verified
        // are read, so receipts already marked consistent or inconsistent are not processed again
        // on a rerun. The merchant filter is added only when the request's list is non-empty; a
        // null or empty list means all merchants.
        LambdaQueryWrapper<MdtFdBankReceiptBill> qwb = new LambdaQueryWrapper<>();
        qwb.ge(MdtFdBankReceiptBill::getReceiptTime, paramReq.getStartDate());
        qwb.le(MdtFdBankReceiptBill::getReceiptTime, paramReq.getEndDate());
        qwb.eq(MdtFdBankReceiptBill::getBillStatus, SettleConfigEnums.ReceiptBillStatusEnum.TO_BE_VERIFIED.code);
        qwb.in(CollUtil.isNotEmpty(paramReq.getMerchantIds()), MdtFdBankReceiptBill::getMerchantId, paramReq.getMerchantIds());
        List<MdtFdBankReceiptBill> mdtFdBankReceiptBills = mdtFdBankReceiptBillMapper.selectList(qwb);
        if (CollUtil.isEmpty(mdtFdBankReceiptBills)) {
            log.info("银行回款为空");
            return;
        }
        // The ELM prescription fee defaults to 1 when the config row is absent, and
        // Convert.toBigDecimal also falls back to 1 when the stored value cannot be converted.
        BigDecimal eleAmountPrescription = BigDecimal.ONE;
        SysConfig configByKey = sysConfigMapper.getConfigByKey("elmPrescriptionAmount");
        if (configByKey != null) {
            String configValue = configByKey.getConfigValue();
            eleAmountPrescription = Convert.toBigDecimal(configValue, BigDecimal.ONE);
        }
        LambdaQueryWrapper<MdtFdMerchantSettleChannel> qa = new LambdaQueryWrapper<>();
        qa.eq(MdtFdMerchantSettleChannel::getDel, Contants.del);
        qa.eq(MdtFdMerchantSettleChannel::getSettleType, SettleConfigEnums.SettleTypeEnum.O2OSettle.code);
        List<MdtFdMerchantSettleChannel> mdtFdMerchantSettleChannels = mdtFdMerchantSettleChannelMapper.selectList(qa);
        // This id list is used only for the emptiness check below; the per-channel lists drive the
        // queries.
        List<Long> o2oSettleMerchantIds = mdtFdMerchantSettleChannels.stream().map(MdtFdMerchantSettleChannel::getMerchantId).collect(Collectors.toList());
        List<Long> mdList = Lists.newArrayList();
        List<Long> elmList = Lists.newArrayList();
        // A merchant with rows for both channel codes lands in both lists; rows whose code matches
        // neither channel are dropped.
        for (MdtFdMerchantSettleChannel mdtFdMerchantSettleChannel : mdtFdMerchantSettleChannels) {
            if (StrUtil.equals(mdtFdMerchantSettleChannel.getChannelServiceCode(), ChannelServiceCodeEnum.MTYY_O2O.getChannelServiceCode())) {
                mdList.add(mdtFdMerchantSettleChannel.getMerchantId());
            }
            if (StrUtil.equals(mdtFdMerchantSettleChannel.getChannelServiceCode(), ChannelServiceCodeEnum.ELM_O2O.getChannelServiceCode())) {
                elmList.add(mdtFdMerchantSettleChannel.getMerchantId());
            }
        }
        // Returning here leaves every loaded receipt untouched, so all of them stay to be
        // verified.
        if (CollUtil.isEmpty(o2oSettleMerchantIds)) {
            log.info("代运营的合作门店o2o结算方式的门店为空");
            return;
        }


        /**
         * 根据每笔银行回款找到对应的第三方订单明细，比较回款金额与订单结算金额之和：
         *      相等，回款单核对一致并计算订单明细收支
         *      不相等，回款单与订单明细标记为差异
         */
        for (MdtFdBankReceiptBill mdtFdBankReceiptBill : mdtFdBankReceiptBills) {
            // Receipts on other channels are skipped without any update and keep their
            // to-be-verified status.
            if (!StrUtil.equalsAny(mdtFdBankReceiptBill.getChannelServiceCode(), ChannelServiceCodeEnum.MTYY_O2O.getChannelServiceCode(), ChannelServiceCodeEnum.ELM_O2O.getChannelServiceCode())) {
                log.info("回款单渠道非美团、饿了么，不核对");
                continue;
            }
            Date receiptTime = mdtFdBankReceiptBill.getReceiptTime();
            // A receipt on day D is matched to Meituan details with business dates D-3 through D-1
            // inclusive; toDateStr drops the time part so the bounds compare as yyyy-MM-dd
            // strings.
            DateTime startDate = DateUtil.offsetDay(receiptTime, -3);
            DateTime endDate = DateUtil.offsetDay(receiptTime, -1);
            LambdaQueryWrapper<MdtFdThirdBillDetail> qmt = new LambdaQueryWrapper<>();
            qmt.eq(MdtFdThirdBillDetail::getChannelServiceCode, mdtFdBankReceiptBill.getChannelServiceCode());
            // 美团
            if (StrUtil.equals(ChannelServiceCodeEnum.MTYY_O2O.getChannelServiceCode(), mdtFdBankReceiptBill.getChannelServiceCode())) {
                // Skipping here writes nothing, so the receipt is picked up again on the next run.
                if (CollUtil.isEmpty(mdList)) {
                    log.info("代运营的合作门店o2o结算方式美团渠道的门店为空");
                    continue;
                }
                qmt.ge(MdtFdThirdBillDetail::getBusinessDate, startDate.toDateStr());
                qmt.le(MdtFdThirdBillDetail::getBusinessDate, endDate.toDateStr());
                qmt.in(MdtFdThirdBillDetail::getMerchantId, mdList);
                // Inside the nested group a detail matches if its third settle id equals the
                // receipt's bank settle id or its merchant equals the receipt's merchant; each
                // alternative is added only when the receipt field is present, and the outer date
                // and mdList filters still apply.
                qmt.and(q -> {
                    q.or().eq(StrUtil.isNotBlank(mdtFdBankReceiptBill.getBankSettleId()), MdtFdThirdBillDetail::getThirdSettleId, mdtFdBankReceiptBill.getBankSettleId());
                    q.or().eq(mdtFdBankReceiptBill.getMerchantId() != null, MdtFdThirdBillDetail::getMerchantId, mdtFdBankReceiptBill.getMerchantId());
                });
            }
            // 饿了么
            if (StrUtil.equals(ChannelServiceCodeEnum.ELM_O2O.getChannelServiceCode(), mdtFdBankReceiptBill.getChannelServiceCode())) {
                if (CollUtil.isEmpty(elmList)) {
                    log.info("代运营的合作门店o2o结算方式饿了么渠道的门店为空");
                    continue;
                }
                // ELM details are matched on the receipt's own calendar day with no settle-id or
                // receipt-merchant filter, so every ELM O2O merchant's details for that day are
                // summed against this one receipt.
                qmt.eq(MdtFdThirdBillDetail::getBusinessDate, DateUtil.format(receiptTime, "yyyy-MM-dd"));
                qmt.in(MdtFdThirdBillDetail::getMerchantId, elmList);
            }

            List<MdtFdThirdBillDetail> mdtFdThirdBillDetails = mdtFdThirdBillDetailMapper.selectList(qmt);
            if (CollUtil.isEmpty(mdtFdThirdBillDetails)) {
                log.info("代运营的合作门店o2o结算方式查询的订单明细未查询到");
                continue;
            }
            // The receipt is compared with the sum of merchant settle amounts over all matched
            // rows; for example rows of 30.00 and 70.00 match a receipt of 100.00.
            BigDecimal amount = mdtFdThirdBillDetails.stream().map(MdtFdThirdBillDetail::getMerchantSettleAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
            // 钱相等
            if (NumberUtil.equals(mdtFdBankReceiptBill.getReceiptAmount(), amount)) {
                mdtFdBankReceiptBill.setCollateCorrectTime(new Date());
                mdtFdBankReceiptBill.setSettleMethod(SettleConfigEnums.SettleMethodEnum.SYSTEM.code);
                checkOrderDetail(eleAmountPrescription, mdtFdBankReceiptBill, mdtFdThirdBillDetails);
            } else {
                // On a mismatch no income or returned amount is computed and no collate time is
                // set; the receipt and all its details are only flagged as inconsistent.
                mdtFdBankReceiptBill.setBillStatus(SettleConfigEnums.ReceiptBillStatusEnum.VERIFIED_INCONSISTENT.code);
                mdtFdThirdBillDetails.stream().forEach(m -> m.setSettleStatus(SettleConfigEnums.BillDetailSettleStatusEnum.RETURN_MONEY_CHECH_INCONSISTENT.code));
            }

            log.info("更新回款单状态...");
            // The receipt is persisted before its details, with whatever status the match or
            // mismatch branch set above.
            mdtFdBankReceiptBillMapper.updateById(mdtFdBankReceiptBill);

            // Every matched detail gets this receipt's id, in either branch; a detail selected by
            // two receipts in one run ends up linked to the later one.
            for (MdtFdThirdBillDetail mdtFdThirdBillDetail : mdtFdThirdBillDetails) {
                mdtFdThirdBillDetail.setReceiptBillId(mdtFdBankReceiptBill.getId());
                mdtFdThirdBillDetailMapper.updateById(mdtFdThirdBillDetail);
            }
        }
    }


    /**
     * 计算订单明细收入
     *
     * @param eleAmountPrescription    饿了么处方费用的配置
     * @param mdtFdBankReceiptBill     回款单
     * @param mdtFdThirdBillDetails    对应的订单明细
     */
    private void checkOrderDetail(BigDecimal eleAmountPrescription, MdtFdBankReceiptBill mdtFdBankReceiptBill, List<MdtFdThirdBillDetail> mdtFdThirdBillDetails) {
        // Sets the receipt and detail statuses, then computes each detail's income and returned
        // amounts and re-classifies it by checking that they add back to its gross amount.
        log.info("银行回款金额与订单金额一致");
        mdtFdBankReceiptBill.setBillStatus(SettleConfigEnums.ReceiptBillStatusEnum.VERIFIED_CONSISTENT.code);
        mdtFdBankReceiptBill.setSettleMethod(SettleConfigEnums.SettleMethodEnum.SYSTEM.code);
        // This blanket status is provisional: the loop below overwrites each detail with either
        // to-be-settled or to-be-adjusted.
        mdtFdThirdBillDetails.stream().forEach(m -> m.setSettleStatus(SettleConfigEnums.BillDetailSettleStatusEnum.TO_BE_SETTLED.code));
        Map<String, BigDecimal> cdLogisticsMap = getCdLogisticsMap(mdtFdThirdBillDetails);
        Map<Long, BigDecimal> merchantIdMap = getBasicRateMap(mdtFdThirdBillDetails);
        // The pay-platform lookup is fixed to the Meituan channel code and platform 1, so only
        // Meituan details can find entries in the two maps built from it.
        List<String> thirdPlatFormCodes = mdtFdThirdBillDetails.stream().map(MdtFdThirdBillDetail::getThirdplatformCode).collect(Collectors.toList());
        LambdaQueryWrapper<MdtFdPayPlatformBill> qzfb = new LambdaQueryWrapper<>();
        qzfb.eq(MdtFdPayPlatformBill::getChannelServiceCode, ChannelServiceCodeEnum.MTYY_O2O.getChannelServiceCode());
        qzfb.eq(MdtFdPayPlatformBill::getPlatform, 1);
        qzfb.in(MdtFdPayPlatformBill::getThirdplatformCode, thirdPlatFormCodes);
        List<MdtFdPayPlatformBill> mdtFdPayPlatformBills = mdtFdPayPlatformBillMapper.selectList(qzfb);
        Map<String, BigDecimal> serviceAmountMap = new HashMap<>();
        Map<String, BigDecimal> chargedItemAmountMap = new HashMap<>();
        // Rows whose charged item amount equals zero feed the service amount map, and rows whose
        // service amount equals zero feed the charged item map; a row with both zero lands in both
        // with value zero. Duplicate codes keep the first row's value.
        if (CollUtil.isNotEmpty(mdtFdPayPlatformBills)) {
            serviceAmountMap = mdtFdPayPlatformBills.stream()
                    .filter(v -> CompareUtil.compare(v.getChargedItemAmount(), BigDecimal.ZERO) == 0)
                    .collect(Collectors.toMap(MdtFdPayPlatformBill::getThirdplatformCode, MdtFdPayPlatformBill::getServiceAmount, (k1, k2) -> k1));

            chargedItemAmountMap = mdtFdPayPlatformBills.stream()
                    .filter(v -> CompareUtil.compare(v.getServiceAmount(), BigDecimal.ZERO) == 0)
                    .collect(Collectors.toMap(MdtFdPayPlatformBill::getThirdplatformCode, MdtFdPayPlatformBill::getChargedItemAmount, (k1, k2) -> k1));
        }
        for (MdtFdThirdBillDetail detail : mdtFdThirdBillDetails) {
            // The configured fee replaces any stored prescription amount before it is used in both
            // the income and the returned amount.
            if (StrUtil.equals(detail.getChannelServiceCode(), ChannelServiceCodeEnum.ELM_O2O.getChannelServiceCode())) {
                detail.setPrescriptionAmount(eleAmountPrescription);
            }
            // Gross side of the check: item total plus merchant discount plus freight revenue,
            // with hutool treating null operands as zero.
            BigDecimal sumLeft = NumberUtil.add(detail.getTotalItemAmount(), detail.getMerchantDiscountAmount(), detail.getFreightRevenue());
            // 收入 = 处方费+其他费用+京东拣货费+佣金+代运营费+订单物流费用-成本调账
            BigDecimal rate = Convert.toBigDecimal(merchantIdMap.get(detail.getMerchantId()), BigDecimal.ONE);
            BigDecimal tempSub = NumberUtil.sub(detail.getTotalItemAmount(), detail.getMerchantDiscountAmount());
            // Operation fee is (item total - merchant discount) times rate, rounded half-up to 2
            // places; for example (100.00 - 10.00) x 0.0555 = 4.995, which becomes 5.00.
            BigDecimal dyyf = NumberUtil.mul(tempSub, rate).setScale(2, RoundingMode.HALF_UP);
            // Null when no logistics bill exists for this order code; the hutool add and sub calls
            // below then treat it as zero.
            BigDecimal cdLogisticsAmount = cdLogisticsMap.get(detail.getOrderCode());
            BigDecimal incomeAmount = NumberUtil.add(detail.getPrescriptionAmount(), detail.getOtherAmount(),
                    detail.getJdPickupAmount(), detail.getBrokerageAmount(), dyyf, cdLogisticsAmount).subtract(NumberUtil.nullToZero(detail.getCostFinancialAdjAmount()));
            // Stays zero for any channel code other than the two handled below, so the check then
            // compares gross against income alone.
            BigDecimal returnAmount = BigDecimal.ZERO;
            if (StrUtil.equals(detail.getChannelServiceCode(), ChannelServiceCodeEnum.ELM_O2O.getChannelServiceCode())) {
                // ELM returned amount = settle - packing - prescription - logistics - operation
                // fee + cost adjustment + goods adjustment.
                BigDecimal subResult = NumberUtil.sub(detail.getMerchantSettleAmount(), detail.getPackingAmount(), detail.getPrescriptionAmount(), cdLogisticsAmount, dyyf);
                returnAmount = NumberUtil.add(subResult, detail.getCostFinancialAdjAmount(), detail.getGoodsFinancialAdjAmount());
            }

            if (StrUtil.equals(detail.getChannelServiceCode(), ChannelServiceCodeEnum.MTYY_O2O.getChannelServiceCode())) {
                BigDecimal chargedItemAmount = chargedItemAmountMap.get(detail.getThirdplatformCode());
                BigDecimal serviceAmount = serviceAmountMap.get(detail.getThirdplatformCode());
                // With a charged item entry the Meituan formula adds that amount and also
                // subtracts JD pickup and the service amount, which is treated as zero when the
                // code has no service entry; without one, only packing, logistics and the
                // operation fee are subtracted before the adjustments are added.
                if (chargedItemAmount != null) {
                    BigDecimal subResult = NumberUtil.sub(detail.getMerchantSettleAmount(), detail.getPackingAmount(), detail.getJdPickupAmount(), cdLogisticsAmount, dyyf, serviceAmount);
                    returnAmount = NumberUtil.add(chargedItemAmount, subResult, detail.getCostFinancialAdjAmount(), detail.getGoodsFinancialAdjAmount());
                } else {
                    BigDecimal subResult = NumberUtil.sub(detail.getMerchantSettleAmount(), detail.getPackingAmount(), cdLogisticsAmount, dyyf);
                    returnAmount = NumberUtil.add(subResult, detail.getCostFinancialAdjAmount(), detail.getGoodsFinancialAdjAmount());
                }
            }
            BigDecimal sumRight = NumberUtil.add(returnAmount, incomeAmount);
            // Both computed amounts are stored whether or not the check below passes.
            detail.setReceivedAmount(returnAmount);
            detail.setIncomeAmount(incomeAmount);
            // The comparison ignores scale; for example a gross of 115.00 against returned 69.05
            // plus income 18.95 (88.00) marks the detail to be adjusted.
            if (CompareUtil.compare(sumLeft, sumRight) == 0) {
                detail.setSettleStatus(SettleConfigEnums.BillDetailSettleStatusEnum.TO_BE_SETTLED.code);
                detail.setCollateCorrectTime(new Date());
            } else {
                detail.setSettleStatus(SettleConfigEnums.BillDetailSettleStatusEnum.TO_BE_ADJUSTED.code);
            }
        }

    }

    /**
     * 获取订单物流费用
     */
    private Map<String, BigDecimal> getCdLogisticsMap(List<MdtFdThirdBillDetail> mdtFdThirdBillDetails) {
        // Logistics bills are matched by their thirdplatformCode against the details' order codes;
        // when an order has several bills only the first amount is kept.
        List<String> orderCodes = mdtFdThirdBillDetails.stream().map(MdtFdThirdBillDetail::getOrderCode).collect(Collectors.toList());
        LambdaQueryWrapper<MdtFdLogisticsBill> qcd = new LambdaQueryWrapper<>();
        qcd.in(MdtFdLogisticsBill::getThirdplatformCode, orderCodes);
        qcd.in(MdtFdLogisticsBill::getPlatform, 1);
        List<MdtFdLogisticsBill> mdtFdLogisticsBills = mdtFdLogisticsBillMapper.selectList(qcd);
        Map<String, BigDecimal> cdLogisticsMap = Maps.newHashMap();
        if (CollUtil.isNotEmpty(mdtFdLogisticsBills)) {
            cdLogisticsMap = mdtFdLogisticsBills.stream().collect(Collectors.toMap(MdtFdLogisticsBill::getThirdplatformCode, MdtFdLogisticsBill::getLogisticsAmount, (k1, k2) -> k1));
        }
        return cdLogisticsMap;
    }

    /**
     * 获取商户基础费率的配置
     */
    private Map<Long, BigDecimal> getBasicRateMap(List<MdtFdThirdBillDetail> mdtFdThirdBillDetails) {
        // Merchant ids may repeat across details; when a merchant has several config rows the
        // first row's service rate wins.
        List<Long> merchantIds = mdtFdThirdBillDetails.stream().map(MdtFdThirdBillDetail::getMerchantId).collect(Collectors.toList());
        Map<Long, BigDecimal> merchantIdMap = new HashMap<>();
        if (CollUtil.isNotEmpty(merchantIds)) {
            LambdaQueryWrapper<MdtFdMerchantSettleConfig> qa = new LambdaQueryWrapper<>();
            qa.in(MdtFdMerchantSettleConfig::getMerchantId, merchantIds);
            List<MdtFdMerchantSettleConfig> mdtFdMerchantSettleConfigs = mdtFdMerchantSettleConfigMapper.selectList(qa);
            if (CollUtil.isNotEmpty(mdtFdMerchantSettleConfigs)) {
                merchantIdMap = mdtFdMerchantSettleConfigs.stream().collect(Collectors.toMap(MdtFdMerchantSettleConfig::getMerchantId, MdtFdMerchantSettleConfig::getServiceRate, (k1, k2) -> k1));
            }
        }
        return merchantIdMap;
    }


}
