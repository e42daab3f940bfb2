/*
 * Every public method goes through post, so a call either returns a parsed gateway answer or
 * throws; the Taobao call is the one that hands back the raw body unparsed. Store relations are
 * sent as a flat JSON object, while the bill queries send a PopBaseInput wrapper.
 */
package com.garneno.hys.task.handler.third.pop.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garneno.hys.task.handler.third.pop.model.LogisticsBillDto;
import com.garneno.hys.task.handler.third.pop.model.PopBaseInput;
import com.garneno.hys.task.handler.third.pop.model.QueryELMOrderBillParam;
import com.garneno.hys.task.handler.third.pop.model.QueryMTOrderBillParam;
import com.garneno.hys.task.job.fd.vo.TaoFdSyncReq;
import com.garneno.hys.task.job.fd.vo.candao.CanDaoDeliverBillResp;
import com.garneno.hys.task.job.fd.vo.elm.ElmFdVo;
import com.garneno.hys.task.job.fd.vo.mt.MtBillInfoResp;
import com.garneno.hys.task.job.fd.vo.mt.PermissionShopAppidRelVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * POP网关的客户端：每个方法把入参以JSON POST到网关的一个路径，解析应答
 */
@Component
public class JztPopComponent {

    /**
     * Joined by plain concatenation with paths that begin with a slash, so base "x" plus
     * "/mt/bill" gives "x/mt/bill", and a trailing slash on the base would give a double slash.
     */
    @Value("${third.pop.url}")
    private String popUrl;

    /**
     * 三方门店id对应的中台门店
     */
    public List<PermissionShopAppidRelVo> queryMerchantIds(List<String> storeIds, String appId, String channelServiceCode) {
        // Sent as a flat object rather than wrapped in PopBaseInput like the bill queries.
        JSONObject param = new JSONObject();
        param.put("storeIds", storeIds);
        param.put("appId", appId);
        param.put("channelServiceCode", channelServiceCode);
        // The response body must be a JSON array of store relations.
        return JSON.parseArray(post("/shop/relations", param), PermissionShopAppidRelVo.class);
    }

    /**
     * 餐道配送账单
     */
    public CanDaoDeliverBillResp queryCanDaoOrderBillByPage(PopBaseInput<LogisticsBillDto> input) {
        return JSON.parseObject(post("/candao/bill", input), CanDaoDeliverBillResp.class);
    }

    /**
     * 支付宝账单文件的下载地址
     */
    public String queryTaoBaoOrderBillByPage(PopBaseInput<TaoFdSyncReq> input) {
        // Returns the gateway body as is, with no JSON parsing.
        return post("/taobao/bill", input);
    }

    /**
     * 饿了么账单明细
     */
    public List<ElmFdVo> queryElmOrderBillByPage(PopBaseInput<QueryELMOrderBillParam> input) {
        return JSON.parseArray(post("/elm/bill", input), ElmFdVo.class);
    }

    /**
     * 美团账单明细
     */
    public MtBillInfoResp queryMtOrderBillByPage(PopBaseInput<QueryMTOrderBillParam> input) {
        return JSON.parseObject(post("/mt/bill", input), MtBillInfoResp.class);
    }

    private String post(String path, Object input) {
        // Try-with-resources closes the hutool response, releasing the connection, whether the
        // body is returned or an exception is thrown.
        try (HttpResponse response = HttpRequest.post(popUrl + path).body(JSON.toJSONString(input)).execute()) {
            // Any status outside 200-299 becomes an IllegalStateException carrying path, status
            // and body, so the public methods never parse an error page.
            if (!response.isOk()) {
                throw new IllegalStateException("POP " + path + " answered " + response.getStatus() + ": " + response.body());
            }
            return response.body();
        }
    }
}
