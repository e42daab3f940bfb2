/*
 * Pulls settlement data from outside channels into local finance tables: per-store bill details
 * for the MTYY_O2O and ELM_O2O channels, a zipped CSV payment-platform statement, bank income rows
 * read from an ERP table, and paged delivery bills. Each sync builds a PopBaseInput request and
 * calls JztPopComponent, or a mapper for bank rows. It converts the results through FdConvertUtil
 * or inline mapping and, except for the delivery bills, drops records whose business key is
 * already stored. It then batch-inserts the rows with generated ids and createBy "system". Paging
 * state lives in the request objects themselves, which the loops change page by page, so callers
 * see the page counter and store fields altered after a call.
 */
package com.garneno.hys.task.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.text.csv.CsvReadConfig;
import cn.hutool.core.text.csv.CsvReader;
import cn.hutool.core.text.csv.CsvRow;
import cn.hutool.core.text.csv.CsvUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garneno.hys.task.api.constants.ChannelServiceCodeEnum;
import com.garneno.hys.task.api.constants.Contants;
import com.garneno.hys.task.constant.FdConstant;
import com.garneno.hys.task.dao.entity.ChannelMerchantQuery;
import com.garneno.hys.task.dao.entity.MerchantInfo;
import com.garneno.hys.task.dao.mapper.ErpBankAccountIncomePayDetMapper;
import com.garneno.hys.task.dao.mapper.MdtFdBankReceiptBillMapper;
import com.garneno.hys.task.dao.mapper.MdtFdLogisticsBillMapper;
import com.garneno.hys.task.dao.mapper.MdtFdMerchantSettleChannelMapper;
import com.garneno.hys.task.dao.mapper.MdtFdPayPlatformBillMapper;
import com.garneno.hys.task.dao.mapper.MdtFdThirdBillDetailMapper;
import com.garneno.hys.task.dao.mapper.MdtMerchantServicePlatformMapper;
import com.garneno.hys.task.dao.model.fd.ErpBankAccountIncomePayDet;
import com.garneno.hys.task.dao.model.fd.MdtFdBankReceiptBill;
import com.garneno.hys.task.dao.model.fd.MdtFdLogisticsBill;
import com.garneno.hys.task.dao.model.fd.MdtFdPayPlatformBill;
import com.garneno.hys.task.dao.model.fd.MdtFdThirdBillDetail;
import com.garneno.hys.task.dao.vo.OderCodeInfoVo;
import com.garneno.hys.task.enums.SettleConfigEnums;
import com.garneno.hys.task.handler.third.pop.impl.JztPopComponent;
import com.garneno.hys.task.handler.third.pop.model.LogisticsBillDto;
import com.garneno.hys.task.handler.third.pop.model.PopBaseInput;
import com.garneno.hys.task.handler.third.pop.model.QueryELMOrderBillParam;
import com.garneno.hys.task.handler.third.pop.model.QueryMTOrderBillParam;
import com.garneno.hys.task.job.fd.FailHelperUtil;
import com.garneno.hys.task.job.fd.FdConvertUtil;
import com.garneno.hys.task.job.fd.vo.BankFdSyncReq;
import com.garneno.hys.task.job.fd.vo.CanDaoFdSyncReq;
import com.garneno.hys.task.job.fd.vo.FdSyncReq;
import com.garneno.hys.task.job.fd.vo.TaoFdSyncReq;
import com.garneno.hys.task.job.fd.vo.candao.CanDaoDeliverBillResp;
import com.garneno.hys.task.job.fd.vo.elm.ElmFdVo;
import com.garneno.hys.task.job.fd.vo.mt.MtBillInfoResp;
import com.garneno.hys.task.job.fd.vo.mt.PermissionShopAppidRelVo;
import com.garneno.hys.task.service.FdSyncService;
import com.garneno.hys.task.util.CommonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@DS("mdt")
@Service
public class FdSyncServiceImpl implements FdSyncService {

    private static final Logger log = LoggerFactory.getLogger(FdSyncServiceImpl.class);

    /**
     * Used to stamp each merchant's pull date once its bill-detail paging has ended.
     */
    @Resource
    private MdtFdMerchantSettleChannelMapper mdtFdMerchantSettleChannelMapper;

    @Resource
    private JztPopComponent jztPopComponent;

    /**
     * Finds merchants by channel codes, merchant ids or middle merchant ids, for both the detail
     * sync and the bank sync.
     */
    @Resource
    private MdtMerchantServicePlatformMapper mdtMerchantServicePlatformMapper;

    /**
     * App id passed to queryMerchantIds when bank receipts are matched to stores.
     */
    @Value("${third.pop.source.mt.appid}")
    private String appId;

    /**
     * Source value sent with the statement download request in taoBaoSync.
     */
    @Value("${third.pop.source.taobao}")
    private String taobaoSource;

    @Resource
    private ErpBankAccountIncomePayDetMapper erpBankAccountIncomePayDetMapper;

    @Resource
    private MdtFdBankReceiptBillMapper mdtFdBankReceiptBillMapper;

    @Resource
    private MdtFdThirdBillDetailMapper mdtFdThirdBillDetailMapper;

    @Resource
    private MdtFdPayPlatformBillMapper mdtFdPayPlatformBillMapper;

    @Resource
    private MdtFdLogisticsBillMapper mdtFdLogisticsBillMapper;

    /**
     * Receives the exception and the request whenever a page pull in thridFdSync fails.
     */
    @Resource
    private FailHelperUtil failHelperUtil;

    @Override
    public void thridFdSync(FdSyncReq fdSyncReq) {
        // Resolved once for all merchants; pullThirdData switches on it, and any channel other
        // than MTYY_O2O or ELM_O2O yields no rows, so each merchant stops after one round.
        ChannelServiceCodeEnum platFormTypeEnum = ChannelServiceCodeEnum.getByChannelServiceCode(fdSyncReq.getChannelServiceCode());
        ChannelMerchantQuery query=new ChannelMerchantQuery();
        query.setChannelCodeList(Lists.newArrayList(fdSyncReq.getChannelServiceCode()));
        // Without searchMerchantIds, every merchant of the channel is synced.
        if (CollUtil.isNotEmpty(fdSyncReq.getSearchMerchantIds())){
            query.setMdtMerchantIdList(Lists.newArrayList(fdSyncReq.getSearchMerchantIds()));
        }
        List<MerchantInfo> merchantInfos = mdtMerchantServicePlatformMapper.queryChannelMerchants(query);
        if (CollUtil.isEmpty(merchantInfos)) {
            return;
        }
        for (MerchantInfo merchantInfo : merchantInfos) {
            if (StrUtil.isEmpty(merchantInfo.getMiddleMerchantId())) {
                log.info("药店：{}，中台门店id为空", merchantInfo.getMerchantId());
                continue;
            }
            // The request is shared across merchants, so the page left over from the previous
            // merchant must be reset here.
            fdSyncReq.setCurrent(1L);
            boolean isloop = false;
            do {
                try {
                    isloop = pullThirdData(fdSyncReq, platFormTypeEnum, merchantInfo);
                    // Also advanced after the final empty page, which does no harm because the
                    // counter is reset before the next merchant.
                    fdSyncReq.setCurrent(fdSyncReq.getCurrent() + 1);
                } catch (Exception e) {
                    log.info("fdSync error.param={}", JSON.toJSONString(fdSyncReq), e);
                    failHelperUtil.notifyFail(e,fdSyncReq);
                    // Stops paging this merchant after a failure; since current was not advanced,
                    // looping on would request the same page again.
                    isloop = false;
                }
            } while (isloop);
            // Runs whether paging ended normally or through an exception.
            mdtFdMerchantSettleChannelMapper.updatePullDate(merchantInfo.getMerchantId(), new Date());
        }
    }

    /**
     * 获取账单明细
     *
     * @param fdSyncReq
     * @param platFormTypeEnum
     * @param merchantInfo
     * @return
     */
    private boolean pullThirdData(FdSyncReq fdSyncReq, ChannelServiceCodeEnum platFormTypeEnum, MerchantInfo merchantInfo) {
        // Copies the merchant's ids and name into the shared request so later steps can read them.
        // Returns false only when the channel returns no rows for the page. A page whose rows are
        // all already stored still returns true, so paging continues past duplicates.
        fdSyncReq.setThirdPlatShopId(merchantInfo.getThirdMerchantId());
        fdSyncReq.setMerchantId(merchantInfo.getMerchantId());
        fdSyncReq.setMerchantName(merchantInfo.getMerchantName());
        List<MdtFdThirdBillDetail> mdtFdThirdBillDetails = new ArrayList<>();
        //查询第三方接口
        switch (platFormTypeEnum) {
            case MTYY_O2O:
                MtBillInfoResp mtBillInfoResp = mtFdSync(fdSyncReq, merchantInfo);//mt账单明细
                mdtFdThirdBillDetails = FdConvertUtil.convertMtToBillDetail(mtBillInfoResp);
                break;
            case ELM_O2O:
                List<ElmFdVo> elmFdVos = elmFdSync(fdSyncReq, merchantInfo);
                mdtFdThirdBillDetails = FdConvertUtil.convertElmToBillDetail(elmFdVos);
                break;
            // Other channels fetch nothing, which makes the method return false.
            default:
                break;
        }
        if (CollUtil.isEmpty(mdtFdThirdBillDetails)) {
            return false;
        }
        List<String> billIds = mdtFdThirdBillDetails.stream().map(MdtFdThirdBillDetail::getBillId).collect(Collectors.toList());
        LambdaQueryWrapper<MdtFdThirdBillDetail> qu = new LambdaQueryWrapper<>();
        qu.in(MdtFdThirdBillDetail::getBillId, billIds);
        // Only stored rows whose del flag equals Contants.del count as existing; fetched rows
        // whose billId matches one of them are dropped.
        qu.eq(MdtFdThirdBillDetail::getDel, Contants.del);
        List<MdtFdThirdBillDetail> detailsDB = mdtFdThirdBillDetailMapper.selectList(qu);
        List<String> exitsBillIds = detailsDB.stream().map(MdtFdThirdBillDetail::getBillId).collect(Collectors.toList());
        // For fetched bill ids A, B and C with B already stored, only A and C go on to be
        // inserted.
        mdtFdThirdBillDetails = mdtFdThirdBillDetails.stream().filter(detail -> !exitsBillIds.contains(detail.getBillId())).collect(Collectors.toList());
        List<String> thirdOrderCodes = mdtFdThirdBillDetails.stream().map(MdtFdThirdBillDetail::getThirdplatformCode).collect(Collectors.toList());
        Map<String, OderCodeInfoVo> codeOrderMap = new HashMap<>();
        if (CollUtil.isNotEmpty(thirdOrderCodes)) {
            List<OderCodeInfoVo> orderCodes = mdtFdThirdBillDetailMapper.selectOrderCodeByThirdOrderCodes(thirdOrderCodes);
            if (CollUtil.isNotEmpty(orderCodes)) {
                // Maps each third-party order code to its internal order code and cost price; when
                // several rows share a third code, the first one wins.
                codeOrderMap = orderCodes.stream().collect(Collectors.toMap(OderCodeInfoVo::getThirdCode, Function.identity(), (k1, k2) -> k1));
            }
        }
        for (MdtFdThirdBillDetail detail : mdtFdThirdBillDetails) {
            // Each new row gets a fresh IdWorker id; rows with no matching order keep orderCode
            // and costOfGoodsAmount unset.
            detail.setId(IdWorker.getId());
            OderCodeInfoVo vo = codeOrderMap.get(detail.getThirdplatformCode());
            if (vo != null) {
                detail.setOrderCode(vo.getMdtOrderCode());
                detail.setCostOfGoodsAmount(vo.getCostPrice());
            }
            detail.setMerchantId(fdSyncReq.getMerchantId());
            detail.setChannelServiceCode(fdSyncReq.getChannelServiceCode());
            detail.setCreateBy("system");
            // Channel amounts are divided by 100 into whole units, for example 1234 becomes 12.34.
            // The same division is applied to each money field below, once per row, because every
            // row here is new.
            detail.setMerchantSettleAmount(NumberUtil.div(detail.getMerchantSettleAmount(), new BigDecimal(100)));
            detail.setMerchantDiscountAmount(NumberUtil.div(detail.getMerchantDiscountAmount(), new BigDecimal(100)));
            detail.setTotalItemAmount(NumberUtil.div(detail.getTotalItemAmount(), new BigDecimal(100)));
            detail.setFreightRevenue(NumberUtil.div(detail.getFreightRevenue(), new BigDecimal(100)));
            detail.setPlatformDiscountAmount(NumberUtil.div(detail.getPlatformDiscountAmount(), new BigDecimal(100)));
            detail.setPackingAmount(NumberUtil.div(detail.getPackingAmount(), new BigDecimal(100)));
            detail.setBrokerageAmount(NumberUtil.div(detail.getBrokerageAmount(), new BigDecimal(100)));
            detail.setPrescriptionAmount(NumberUtil.div(detail.getPrescriptionAmount(), new BigDecimal(100)));
            detail.setMedicalReimbursementAmount(NumberUtil.div(detail.getMedicalReimbursementAmount(), new BigDecimal(100)));
            detail.setJdPickupAmount(NumberUtil.div(detail.getJdPickupAmount(), new BigDecimal(100)));
        }
        // Inserts the new rows through batchInsert with a batch size of 200; the list can be empty
        // when every fetched row was already stored.
        CommonUtil.executeBatchByBatchList(mdtFdThirdBillDetails, 200, mdtFdThirdBillDetailMapper::batchInsert);
        return true;
    }

    /**
     * Downloads one statement, parses it into payment-platform bills and inserts those whose
     * finance id is not yet stored. When invoked through the Spring proxy, a failure in any insert
     * batch rolls back the batches already written in this call.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void taoBaoSync(TaoFdSyncReq taoFdSyncReq) {
        PopBaseInput<TaoFdSyncReq> input = new PopBaseInput<>();
        // billDate is set from startDate before the request object is wrapped as the business
        // parameter.
        taoFdSyncReq.setBillDate(taoFdSyncReq.getStartDate());
        input.setBusinessParam(taoFdSyncReq);
        input.setChannelCode("ALIPAY");
        input.setSource(taobaoSource);
        // The component returns a download URL rather than the rows; readCsvData fetches and
        // parses the file behind it.
        String url = jztPopComponent.queryTaoBaoOrderBillByPage(input);
        List<MdtFdPayPlatformBill> mdtFdPayPlatformBills = readCsvData(url);

        if (CollUtil.isNotEmpty(mdtFdPayPlatformBills)) {
            List<String> billFinanceIds = mdtFdPayPlatformBills.stream().map(MdtFdPayPlatformBill::getFinanceId).collect(Collectors.toList());
            LambdaQueryWrapper<MdtFdPayPlatformBill> qw = new LambdaQueryWrapper<>();
            qw.in(MdtFdPayPlatformBill::getFinanceId, billFinanceIds);
            qw.eq(MdtFdPayPlatformBill::getDel, Contants.del);
            List<MdtFdPayPlatformBill> mdtFdPayPlatformBillsDB = mdtFdPayPlatformBillMapper.selectList(qw);
            List<String> financeIds = mdtFdPayPlatformBillsDB.stream().map(MdtFdPayPlatformBill::getFinanceId).collect(Collectors.toList());
            List<MdtFdPayPlatformBill> addList = mdtFdPayPlatformBills.stream().filter(v -> !financeIds.contains(v.getFinanceId())).collect(Collectors.toList());
            //对比数据
            if (addList.size() != mdtFdPayPlatformBills.size()) {
                log.warn("存在重复的账单明细数据,财务流水号差集数据：{}", CollUtil.disjunction(billFinanceIds, financeIds));
            }
            CommonUtil.executeBatchByBatchList(addList, 200, list -> mdtFdPayPlatformBillMapper.batchInsert(list));
        }
    }

    /**
     * Copies bank income rows for the date range into receipt bills, page by page from the
     * request's current page, until a page returns no records. Each row becomes a bill awaiting
     * verification, with its full amount as online settlement and zero offline. Rows whose store
     * id is in FdConstant.BANK_STORE_EXLUDES are dropped, and rows whose voucher number is already
     * stored are not inserted again.
     */
    @Override
    public void bankFdSync(BankFdSyncReq bankFdSyncReq) {
        //分页获取mt，elm的银行交易流水
        Page<ErpBankAccountIncomePayDet> page = new Page<>(bankFdSyncReq.getCurrent(), bankFdSyncReq.getSize());
        do {
            // The returned page's records both feed this round and decide whether the loop runs
            // again.
            page = erpBankAccountIncomePayDetMapper.selectMtElmData(page, bankFdSyncReq.getStartDate(), bankFdSyncReq.getEndDate());
            List<ErpBankAccountIncomePayDet> dets = page.getRecords();
            List<MdtFdBankReceiptBill> list = new ArrayList<>();
            List<String> storeIds = Lists.newArrayList();
            for (ErpBankAccountIncomePayDet det : dets) {
                MdtFdBankReceiptBill bill = new MdtFdBankReceiptBill();
                bill.setBankVoucherNo(det.getHostid());
                // Parsed with Hutool's date parser, so an unparsable record date throws and ends
                // the whole sync.
                DateTime date = DateUtil.parseDate(det.getRecorddate());
                bill.setReceiptTime(date);
                //回款金额
                BigDecimal amount = Convert.toBigDecimal(det.getAmonut());
                bill.setReceiptAmount(amount);
                String remark = det.getRemark();
                if (StrUtil.isNotEmpty(remark)) {
                    if (remark.contains("门店")) {
                        // Takes the leading digits before the first non-digit run. "1024门店xyz"
                        // gives "1024", while a remark that starts with a non-digit, such as
                        // "门店1024", gives an empty string, so no store id is set.
                        String storeId = remark.split("[^\\d]+", 2)[0];
                        // An excluded store id drops the whole row, not only its store id.
                        if (FdConstant.BANK_STORE_EXLUDES.contains(storeId)) {
                            continue;
                        }
                        if (StrUtil.isNotEmpty(storeId)) {
                            bill.setStoreId(storeId);
                            storeIds.add(storeId);
                        }
                    }
                    if (remark.contains("结算")) {
                        // The settlement id is taken the same way, so a remark containing both
                        // keywords yields the same leading number for store and settlement.
                        String settleId = remark.split("[^\\d]+", 2)[0];
                        bill.setBankSettleId(settleId);
                    }
                }
                // The counterparty account name decides the channel; a name matching neither
                // constant leaves channelServiceCode unset.
                if (StrUtil.equals("北京钱袋宝支付技术有限公司", det.getOpactname())) {
                    bill.setChannelServiceCode(ChannelServiceCodeEnum.MTYY_O2O.getChannelServiceCode());
                }
                if (StrUtil.equals("中国银联股份有限公司", det.getOpactname())) {
                    bill.setChannelServiceCode(ChannelServiceCodeEnum.ELM_O2O.getChannelServiceCode());
                }

                bill.setReceiptCompany(det.getOpactname());
                bill.setAccountPayee(det.getActno());
                bill.setOnlineSettleAmount(amount);
                bill.setOfflineSettleAmount(BigDecimal.ZERO);
                bill.setId(IdWorker.getId());
                bill.setBillStatus(SettleConfigEnums.ReceiptBillStatusEnum.TO_BE_VERIFIED.code);
                bill.setDel(Contants.del);
                bill.setCreateBy("system");
                list.add(bill);
            }
            if (CollUtil.isNotEmpty(list)) {
                // Store ids are resolved to merchants in two steps. The relations give a platform
                // shop id for each middle merchant id, and local merchants are then found by
                // middle id, giving a map from platform shop id to merchant id. The lookup uses
                // the configured app id and the MTYY_O2O channel code for every row of the page.
                List<PermissionShopAppidRelVo> permissionShopAppidRelVos = jztPopComponent.queryMerchantIds(storeIds, appId, ChannelServiceCodeEnum.MTYY_O2O.getChannelServiceCode());
                Map<String, Long> thirdMap = Maps.newHashMap();
                if (CollUtil.isNotEmpty(permissionShopAppidRelVos)) {
                    // When a middle id appears more than once, its first platform shop id is kept.
                    Map<String, String> middleIdThirdMap = permissionShopAppidRelVos.stream().collect(Collectors.toMap(PermissionShopAppidRelVo::getMerchantShopId, PermissionShopAppidRelVo::getPlatformShopId, (k1, k2) -> k1));
                    List<String> middlerMerchantIds = permissionShopAppidRelVos.stream().map(PermissionShopAppidRelVo::getMerchantShopId).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(middlerMerchantIds)) {
                        ChannelMerchantQuery query = new ChannelMerchantQuery();
                        query.setMiddleMerchantIdList(middlerMerchantIds);
                        List<MerchantInfo> merchantInfos = mdtMerchantServicePlatformMapper.queryChannelMerchants(query);
                        if (CollUtil.isNotEmpty(merchantInfos)) {
                            for (MerchantInfo merchantInfo : merchantInfos) {
                                String thirdId = middleIdThirdMap.get(merchantInfo.getMiddleMerchantId());
                                if (StrUtil.isNotEmpty(thirdId)){
                                    thirdMap.put(thirdId, merchantInfo.getMerchantId());
                                }
                            }
                        }
                    }
                }
                for (MdtFdBankReceiptBill mdtFdBankReceiptBill : list) {
                    // The remark's store id is used as the platform shop id key; rows without a
                    // store id or without a match get a null merchant id.
                    mdtFdBankReceiptBill.setMerchantId(thirdMap.get(mdtFdBankReceiptBill.getStoreId()));
                }
                List<String> bankVoucherNos = list.stream().map(MdtFdBankReceiptBill::getBankVoucherNo).collect(Collectors.toList());
                LambdaQueryWrapper<MdtFdBankReceiptBill> qw = new LambdaQueryWrapper<>();
                // Existing rows are matched by voucher number alone, so stored rows with any del
                // value count as existing.
                qw.in(MdtFdBankReceiptBill::getBankVoucherNo, bankVoucherNos);
                List<MdtFdBankReceiptBill> receiptBillsDB = mdtFdBankReceiptBillMapper.selectList(qw);
                List<String> voucherNosDB = receiptBillsDB.stream().map(MdtFdBankReceiptBill::getBankVoucherNo).collect(Collectors.toList());
                List<MdtFdBankReceiptBill> result = list.stream().filter(v -> !voucherNosDB.contains(v.getBankVoucherNo())).collect(Collectors.toList());
                CommonUtil.executeBatchByBatchList(result, 200, tmp -> mdtFdBankReceiptBillMapper.batchInsert(tmp));
            }
            // The loop ends only after a page with no records has been fetched; a page whose rows
            // were all excluded still keeps the paging going.
            page.setCurrent(page.getCurrent() + 1);
        } while (CollUtil.isNotEmpty(page.getRecords()));
    }

    /**
     * Pages through delivery bills for the date range and inserts the converted rows of each page;
     * missing dates default to yesterday as yyyy-MM-dd. The request's current and size must be
     * set, since both are unboxed when the query is built. When called through the Spring proxy,
     * an exception on any page rolls back the rows inserted for earlier pages.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void canDaoFdSync(CanDaoFdSyncReq paramReq) {
        //初始化时间
        if (StringUtils.isEmpty(paramReq.getStartDate())) {
            paramReq.setStartDate(DateUtil.format(DateUtil.yesterday(), "yyyy-MM-dd"));
        }
        if (StringUtils.isEmpty(paramReq.getEndDate())) {
            paramReq.setEndDate(DateUtil.format(DateUtil.yesterday(), "yyyy-MM-dd"));
        }

        // This first call only checks that data exists; if it does, the loop below requests the
        // same page again and inserts from that second response.
        CanDaoDeliverBillResp canDaoDeliverBillResp = getCanDaoDeliverBillResp(paramReq);
        if(canDaoDeliverBillResp==null){
            return;
        }
        // Trace with pages = 3 and current = 1: pages 1, 2 and 3 are fetched, current ends at 4,
        // and 3 >= 4 stops the loop. A null response on any page also stops it.
        do {
            canDaoDeliverBillResp = getCanDaoDeliverBillResp(paramReq);
            if (canDaoDeliverBillResp != null) {
                //转换成物流账单同步bill表
                List<MdtFdLogisticsBill> logisticsBills = FdConvertUtil.convertCanDaoToLogisticsBill(canDaoDeliverBillResp);
                // Rows go straight to batchInsert, without the stored-key filter used by the other
                // syncs.
                int insertNum = mdtFdLogisticsBillMapper.batchInsert(logisticsBills);
                log.info("canDaoFdSync_insert_num_is:{}", insertNum);
                paramReq.setCurrent(paramReq.getCurrent()+1);
            }
        } while (canDaoDeliverBillResp != null && canDaoDeliverBillResp.getPages() >= paramReq.getCurrent().intValue());
    }

    /**
     * Requests one page using the request's current page, size and dates. Returns null when the
     * response is null, reports a total of 0 or has no rows, so callers treat null as no more
     * data.
     */
    @Nullable
    private CanDaoDeliverBillResp getCanDaoDeliverBillResp(CanDaoFdSyncReq paramReq) {
        PopBaseInput<LogisticsBillDto> input = new PopBaseInput<>();
        LogisticsBillDto param = new LogisticsBillDto();
        param.setPageSize(paramReq.getSize().intValue());
        param.setPage(paramReq.getCurrent().intValue());
        //开始时间和结束时间
        param.setBeginDate(paramReq.getStartDate());
        param.setEndDate(paramReq.getEndDate());
        input.setBusinessParam(param);
        log.info("canDaoFdSync_param:{}", JSONObject.toJSONString(input));
        CanDaoDeliverBillResp canDaoDeliverBillResp = jztPopComponent.queryCanDaoOrderBillByPage(input);
        log.info("canDaoFdSync_result:{}", JSONObject.toJSONString(canDaoDeliverBillResp));
        if (ObjectUtils.isEmpty(canDaoDeliverBillResp)) {
            log.info("canDaoFdSync_param:{},data_is_empty", JSONObject.toJSONString(input));
            return null;
        }
        if (canDaoDeliverBillResp.getTotal() == 0) {
            log.info("canDaoFdSync_param:{},data_is_empty", JSONObject.toJSONString(input));
            return null;
        }
        if (CollectionUtils.isEmpty(canDaoDeliverBillResp.getRows())) {
            log.info("canDaoFdSync_param:{},data_is_empty", JSONObject.toJSONString(input));
            return null;
        }
        return canDaoDeliverBillResp;
    }

    /**
     * Downloads a zip from the URL, keeps its spreadsheet or CSV entries, picks the detail file
     * and parses it as GBK CSV into payment-platform bills. I/O failures are logged and rethrown
     * as RuntimeException, and the URL stream is closed in every case.
     */
    private List<MdtFdPayPlatformBill> readCsvData(String url) {
        List<MdtFdPayPlatformBill> list = new ArrayList<>();
        InputStream inputStream = null;
        try {
            inputStream = new URL(url).openStream();
            // GBK here decodes the entry names inside the zip; the entry contents are decoded
            // separately when the CSV reader is built.
            ZipInputStream zs = new ZipInputStream(inputStream, Charset.forName("GBK"));
            BufferedInputStream bs = new BufferedInputStream(zs);
            //Charset.forName("GBK") 使用GBK可以避免中文乱码
            //循环遍历zip包里面的文件，这边可以根据具体情况修改
            ZipEntry ze = null;
            byte[] file = null;
            List<JSONObject> xlsList = new ArrayList<>();
            while ((ze = zs.getNextEntry()) != null) {
                // Entries of size 0 are skipped, and so are entries whose size is not known in
                // advance, which ZipEntry reports as -1.
                if (ze.getSize() > 0) {
                    // Keeps only the part after the last slash, so "a/b/detail.csv" becomes
                    // "detail.csv".
                    String filename = ze.getName().substring(ze.getName().lastIndexOf("/") + 1);
                    //定义一个byte，长度为ze.getSize()读入的流的长度
                    file = new byte[(int) ze.getSize()];
                    bs.read(file, 0, (int) ze.getSize());
                    //创建一个json封装信息
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fileName", filename);
                    jsonObject.put("bytes", file);
                    // Entries with other extensions are read but then discarded.
                    if (filename.matches(".*\\.xlsx") || filename.matches(".*\\.xls") || filename.matches(".*\\.csv")) {
                        //将文件封装到list中
                        xlsList.add(jsonObject);
                    }
                }
            }
            if (CollectionUtils.isEmpty(xlsList)) {
                // Thrown when no entry has an .xlsx, .xls or .csv name.
                throw new RuntimeException("上传文件非标准zip文件");
            }

            //找出交易明细文件（原则上一个zip原始文件就一个交易明细文件
            JSONObject xlsJson = xlsList.stream().filter(json -> !json.getString("fileName").contains("汇总")).findFirst().get();
            // The chosen file is the first kept entry whose name lacks 汇总. If every kept name
            // contains it, get() throws NoSuchElementException, which the IOException handler does
            // not catch.
            InputStream xlxStream = new ByteArrayInputStream(xlsJson.getBytes("bytes"));
            BufferedReader reader = new BufferedReader(new InputStreamReader(xlxStream, "GBK"));
            //通过配置设置从第5行开始读取数据
            CsvReadConfig config = new CsvReadConfig();
            config.setBeginLineNo(5);
            CsvReader csvReader = CsvUtil.getReader(reader, config);
            for (CsvRow row : csvReader) {
                MdtFdPayPlatformBill mdtFdPayPlatformBill = new MdtFdPayPlatformBill();
                // Columns used: 0 finance id, 2 order code, 4 bill time, 6 income, 7 expense, 10
                // business type and 11 note. A row with fewer than 12 columns throws
                // IndexOutOfBoundsException.
                List<String> rawList = row.getRawList();
                String financeId = rawList.get(0);
                String orderCode = rawList.get(2);
                String inAmount = rawList.get(6);
                String outAmount = rawList.get(7);
                String bizTypeStr = rawList.get(10);
                String note = rawList.get(11);
                String billDate = rawList.get(4);
                //第三方订单号为空或业务类型不在范围内则跳过
                if (StrUtil.isEmpty(orderCode) || !SettleConfigEnums.BillTypeEnum.getNames().contains(bizTypeStr)) {
                    continue;
                }
                // "12345_meiTuan" gives code 12345 and channel MTYY_O2O, "12345_jd" gives
                // JDDJ_O2O, and a code without a known suffix gets an empty channel code. A code
                // made only of underscores splits into an empty array and leaves both fields
                // unset.
                String[] sArray = orderCode.split("_");
                if (sArray.length > 0) {
                    mdtFdPayPlatformBill.setThirdplatformCode(sArray[0]);
                    String channelServiceCode = "";
                    if (sArray.length > 1 && sArray[1] != null) {
                        if (sArray[1].contains("meiTuan")) {
                            channelServiceCode = ChannelServiceCodeEnum.MTYY_O2O.getChannelServiceCode();
                        } else if (sArray[1].contains("jd")) {
                            channelServiceCode = ChannelServiceCodeEnum.JDDJ_O2O.getChannelServiceCode();
                        }
                    }
                    mdtFdPayPlatformBill.setChannelServiceCode(channelServiceCode);
                }

                // For refunds and returned fees, the expense column is the charged amount and
                // income is the service amount. For charges and online payments it is the reverse,
                // so income 100.00 and expense 0.60 give charged 100.00 and service 0.60. Blank or
                // non-numeric cells become zero, and other types leave both amounts unset.
                if (StrUtil.equals(bizTypeStr, SettleConfigEnums.BillTypeEnum.TRANSACTION_REFUND.desc) || StrUtil.equals(bizTypeStr, SettleConfigEnums.BillTypeEnum.RETURN_FEE.desc)) {
                    mdtFdPayPlatformBill.setChargedItemAmount(Convert.toBigDecimal(outAmount, BigDecimal.ZERO));
                    mdtFdPayPlatformBill.setServiceAmount(Convert.toBigDecimal(inAmount, BigDecimal.ZERO));
                }
                if (StrUtil.equals(bizTypeStr, SettleConfigEnums.BillTypeEnum.CHARGE.desc) || StrUtil.equals(bizTypeStr, SettleConfigEnums.BillTypeEnum.ONLINE_PAY.desc)) {
                    mdtFdPayPlatformBill.setChargedItemAmount(Convert.toBigDecimal(inAmount, BigDecimal.ZERO));
                    mdtFdPayPlatformBill.setServiceAmount(Convert.toBigDecimal(outAmount, BigDecimal.ZERO));
                }
                mdtFdPayPlatformBill.setPlatform(1);
                mdtFdPayPlatformBill.setBillType(SettleConfigEnums.BillTypeEnum.getByName(bizTypeStr));
                mdtFdPayPlatformBill.setNote(note);
                mdtFdPayPlatformBill.setCreateBy("system");
                // Trimmed because the finance id is the key compared with stored rows in
                // taoBaoSync.
                mdtFdPayPlatformBill.setFinanceId(financeId.trim());
                mdtFdPayPlatformBill.setId(IdWorker.getId());
                if (StrUtil.isNotBlank(billDate)) {
                    // The bill time must match yyyy-MM-dd HH:mm:ss; a blank cell leaves billDate
                    // null.
                    mdtFdPayPlatformBill.setBillDate(DateUtil.parse(billDate, "yyyy-MM-dd HH:mm:ss"));
                }
                list.add(mdtFdPayPlatformBill);
            }
        } catch (IOException e) {
            log.error("获取下载地址异常：{}", url, e);
            throw new RuntimeException("获取下载地址异常：" + url, e);
        } finally {
            IoUtil.close(inputStream);
        }
        return list;
    }

    /**
     * Queries one page of ELM_O2O bills for a single bill date, the request's start date. The
     * store is addressed by middle merchant id and platform shop id, and page and size come from
     * the shared request.
     */
    private List<ElmFdVo> elmFdSync(FdSyncReq fdSyncReq, MerchantInfo merchant) {
        PopBaseInput<QueryELMOrderBillParam> input = new PopBaseInput<>();
        input.setChannelCode(merchant.getChannelCode());
        input.setMerchantShopId(String.valueOf(merchant.getMiddleMerchantId()));
        QueryELMOrderBillParam param = new QueryELMOrderBillParam();
        param.setBillDate(fdSyncReq.getStartDate());//账单时间
        param.setPageSize(fdSyncReq.getSize());
        param.setPage(fdSyncReq.getCurrent());
        param.setPlatformShopId(merchant.getThirdMerchantId());
        input.setBusinessParam(param);
        //elm账单明细
        return jztPopComponent.queryElmOrderBillByPage(input);
    }

    /**
     * 查询mt账单
     */
    public MtBillInfoResp mtFdSync(FdSyncReq fdSyncReq, MerchantInfo merchant) {
        // Unlike the ELM query, this one sends a start and end time range and names the page field
        // pageIndex; the store is addressed the same way.
        PopBaseInput<QueryMTOrderBillParam> input = new PopBaseInput<>();
        input.setChannelCode(merchant.getChannelCode());
        input.setMerchantShopId(String.valueOf(merchant.getMiddleMerchantId()));//中台门店id
        QueryMTOrderBillParam param = new QueryMTOrderBillParam();
        param.setStartTime(fdSyncReq.getStartDate());//账单时间
        param.setEndTime(fdSyncReq.getEndDate());//账单时间
        param.setPageSize(fdSyncReq.getSize());
        param.setPageIndex(fdSyncReq.getCurrent());
        param.setPlatformShopId(merchant.getThirdMerchantId());
        input.setBusinessParam(param);
        return jztPopComponent.queryMtOrderBillByPage(input);
    }

    /**
     * Starts a Spring context by scanning com.garneno.hys.task.service, fetches the FdSyncService
     * bean and runs canDaoFdSync with an empty request, whose dates then default to yesterday. Any
     * exception is printed rather than rethrown.
     */
    public static void main(String[] args) {
        ApplicationContext context = new AnnotationConfigApplicationContext("com.garneno.hys.task.service");

        FdSyncService handler = context.getBean(FdSyncService.class);
        try {
            handler.canDaoFdSync(new CanDaoFdSyncReq());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
