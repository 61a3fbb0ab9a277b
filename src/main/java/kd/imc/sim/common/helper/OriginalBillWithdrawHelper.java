/*
 * Withdraws selected invoice-application bills from a list view and tells the upstream system that
 * sent each bill, then removes the bills locally. notice2BusSys keeps only unconfirmed bills from
 * sources "2", "3" or "8" and groups them by systemsource. Inside one transaction, each group goes
 * either to the receivables route (notice2Fi) or to the generic route, which splits pushed-down
 * bills (sources "3"/"8") from the rest. Pushed-down bills are unlocked in the bill center and
 * deleted; the rest are announced through notice2Sys, built by buildWithdrawRequest. Each route
 * deletes its bills only after the upstream reply or the delete operation reports success, and
 * throws otherwise.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.OperationConstant;
import kd.imc.bdm.common.dto.CallbackRequestVo;
import kd.imc.bdm.common.helper.EasBusinessHelper;
import kd.imc.bdm.common.helper.FiInvoiceCallbackHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.constant.OpenApiInterfaceCodeEnum;
import kd.imc.sim.common.constant.SimCommonConstant;
import kd.imc.sim.common.vo.openapi.BillWithDrawVo;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: OriginalBillWithdrawHelper
 * @Description: 原始单据回撤通知上游处理类
 */
public class OriginalBillWithdrawHelper {
    private static final Log LOGGER = LogFactory.getLog(OriginalBillWithdrawHelper.class);

    /**
      * 通知上游业务系统
      */
    public static void notice2BusSys(AbstractListPlugin listPlugin) {
        // Only primary keys of the selected rows are used; the bills are reloaded with just the
        // fields the later steps read.
        ListSelectedRowCollection rows = ((IListView) listPlugin.getView()).getSelectedRows();
        DynamicObject[] selOriBillList = BusinessDataServiceHelper.load("sim_original_bill", String.join(",",
                "confirmstate", "billsource", "systemsource", "salertaxno", "id", "billno", "orgid"),
                new QFilter("id", "in", rows.getPrimaryKeyValues()).toArray());
        // A bill qualifies only when confirmstate is "0" and billsource is "2", "3" or "8". For
        // example, a source "3" bill with confirmstate "1" is dropped and is neither notified nor
        // deleted.
        selOriBillList = Arrays.stream(selOriBillList).filter(bill -> "0".equals(bill.getString("confirmstate"))
                && ("2".equals(bill.getString("billsource")) || "3".equals(bill.getString("billsource")) ||
                "8".equals(bill.getString("billsource"))))
                .collect(Collectors.toList()).toArray(new DynamicObject[0]);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("单据回撤通知业务系统的数据是：%s", SerializationUtils.toJsonString(selOriBillList)));
        }
        // When nothing qualifies, the method returns before the list is cleared or refreshed, so
        // the selection stays as it was.
        if (selOriBillList.length == 0) {
            return;
        }
        // Collectors.groupingBy rejects a null key, so a qualifying bill whose systemsource reads
        // as null raises an exception here, before the transaction opens.
        Map<String, List<DynamicObject>> groupMap = Arrays.stream(selOriBillList).collect(Collectors.groupingBy(
                bill -> bill.getString("systemsource")));
        // Any exception inside is caught below and turned into a rollback and a tip, so the caller
        // never sees it.
        try (TXHandle tx = TX.required()) {
            try {
                Set<Map.Entry<String, List<DynamicObject>>> entries = groupMap.entrySet();
                for (Map.Entry<String, List<DynamicObject>> entry : entries) {
                    List<DynamicObject> bills = entry.getValue();
                    for (DynamicObject bill : bills) {
                        // The key is the org id, then "!!!", then the bill number. For example,
                        // org 100 and bill "B001" give "100!!!B001". A non-blank cached value
                        // means issuing is in progress for that bill.
                        String issueCacheKey = CacheHelper.get(DynamicObjectUtil.getDynamicObjectLongValue(
                                bill.get("orgid")) + "!!!" + bill.getString("billno"));
                        // A second marker is keyed by the bill's primary key followed by
                        // "workbench". Either marker blocks the whole group, and the check runs
                        // before that group is notified.
                        String processCacheKey = CacheHelper.get(bill.getPkValue() + "workbench");
                        if (StringUtils.isNotBlank(issueCacheKey) || StringUtils.isNotBlank(processCacheKey)) {
                            throw new KDBizException(ResManager.loadKDString(
                                    "删除失败，开票处理中的开票申请单不允许删除。",
                                    "OriginalBillWithdrawHelper_10", "imc-sim-common"));
                        }
                    }
                    String systemSource = entry.getKey();
                    // Receivables-origin groups skip the pushed-down/direct split and are all
                    // handled by notice2Fi.
                    if (CallbackHelperUtil.isFromArIssueBill(systemSource)) {
                        notice2Fi(bills);
                    } else {
                        List<DynamicObject> list = new ArrayList<>(bills.size());
                        List<DynamicObject> botpList = new ArrayList<>(bills.size());
                        for (DynamicObject bill : bills) {
                            // Sources "3" and "8" count as pushed-down bills; any other qualifying
                            // bill (source "2") follows the direct-notice path.
                            if ("3".equals(bill.getString("billsource")) || "8".equals(bill.getString("billsource"))) {
                                botpList.add(bill);
                            } else {
                                // A source "2" bill in a group with a blank systemsource is
                                // skipped. It is neither notified nor deleted.
                                if (!kd.bos.dataentity.utils.StringUtils.isNotBlank(systemSource)) {
                                    continue;
                                }
                                list.add(bill);
                            }
                        }
                        // The bill center is unlocked before the local delete, so a failed unlock
                        // call stops the delete.
                        if (!CollectionUtils.isEmpty(botpList)) {
                            dealBillWriteToBillCenter(botpList);
                            deleteBotpBill(botpList);
                        }
                        // All direct-notice bills of one group go out in a single request, and
                        // that request carries the group's systemsource.
                        if (!CollectionUtils.isEmpty(list)) {
                            notice2Sys(list, systemSource);
                        }
                    }
                }
                // This step is reached only when every group succeeded. It logs every qualifying
                // bill, including any skipped at the blank-systemsource check.
                BillRollbackHelper.saveAppLog(listPlugin, Arrays.asList(selOriBillList), "sim_original_bill");
                listPlugin.getView().showSuccessNotification(ResManager.loadKDString("已成功提交回撤。",
                        "OriginalBillWithdrawHelper_0", "imc-sim-common"), 3000);
            } catch (Exception ex) {
                // The rollback covers database work inside this transaction only. Notices already
                // sent to upstream systems for earlier groups are not recalled by this code.
                tx.markRollback();
                LOGGER.error(String.format("开票申请单回撤异常：%s。", ex.getMessage()), ex);
                listPlugin.getView().showTipNotification(String.format(ResManager.loadKDString("开票申请单回撤异常：%s。",
                        "OriginalBillWithdrawHelper_1", "imc-sim-common"),
                        ex.getMessage()), SimCommonConstant.SHOW_TIME);
            }
        }

        // Runs whether the withdrawal succeeded or failed, so the list always reflects the bills
        // deleted or kept.
        BillList billList = (BillList) listPlugin.getView().getControl("billlistap");
        billList.clearSelection();
        billList.refresh();
    }

    /**
     * 给单据中心回写解锁单据
     *
     * @param botpList
     */
    private static void dealBillWriteToBillCenter(List<DynamicObject> botpList) {
        // Every bill passed in comes from one systemsource group, so either all of them are
        // collected or none is.
        List<Long> originalIdList = new ArrayList<>(botpList.size());
        for (DynamicObject originalBill : botpList) {
            String systemSource = originalBill.getString("systemsource");
            if ("BILL_CENTER".equals(systemSource)) {
                originalIdList.add(Long.valueOf(originalBill.getLong("id")));
            }
        }
        // The service receives the whole id list in one call. When no bill is from BILL_CENTER,
        // nothing is called.
        if (!originalIdList.isEmpty()) {
            DispatchServiceHelper.invokeBizService("imc", "sim", "BillCenterCallBackServiceImpl",
                    "dealUnLockBillMethod", new Object[]{originalIdList});
            LOGGER.info("dealBillWriteToBillCenter执行成功！");
        }
    }

    /**
     * 应收微服务通知应收单回退
     *
     * @param objList
     */
    private static void notice2Fi(List<DynamicObject> objList) throws IOException {
        // Each bill becomes an entry holding its bill number and the fixed interface code
        // "BILL_WITH_DRAW". The ids array is filled in the same order and is used for the delete.
        List<JSONObject> noticeBillNos = new ArrayList<>(objList.size());
        Object[] ids = new Object[objList.size()];
        for (int i = 0; i < objList.size(); i++) {
            ids[i] = objList.get(i).getLong("id");
            JSONObject jObj = new JSONObject();
            jObj.put("billNo", objList.get(i).getString("billno"));
            jObj.put("interfaceCode", "BILL_WITH_DRAW");
            noticeBillNos.add(jObj);
        }
        String resultStr;
        // With the receivables micro-service present, the entry list is sent as a JSON array
        // string. Otherwise it is posted over HTTP, wrapped under "datas".
        if (FiInvoiceCallbackHelper.arBizServiceExist()) {
            String noticeBillNoStr = JSONObject.toJSONString(noticeBillNos);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("调用应收微服务请求参数 : [%s]", noticeBillNoStr));
            }
            resultStr = (String) DispatchServiceHelper.invokeBizService("fi", "ar",
                    "IssueInvoiceService", "issueInvoice", new Object[]{noticeBillNoStr});
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("调用应收微服务返回 : [%s]", resultStr));
            }
        } else {
            // Only the first bill's seller tax number picks the callback config, even when the
            // group holds several tax numbers. A blank number is passed as "".
            String taxNo = objList.get(0).getString("salertaxno");
            taxNo = kd.bos.dataentity.utils.StringUtils.isBlank(taxNo) ? "" : taxNo;
            DynamicObject invsmCallbackObj = FiInvoiceCallbackHelper.getFiCallbackConfig(taxNo);
            if (null == invsmCallbackObj) {
                throw new KDBizException(ResManager.loadKDString("未配置应收业务系统原始单据回撤通知地址。",
                        "OriginalBillWithdrawHelper_2", "imc-sim-common"));
            }
            // Any non-blank "msg" in the token result is treated as a failure, even if a token is
            // also present.
            Map<String, Object> rMap = FiInvoiceCallbackHelper.getAccessToken(invsmCallbackObj);
            if (kd.bos.dataentity.utils.StringUtils.isNotBlank(rMap.get("msg"))) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info(String.format("单据回撤调用应收业务系统获取AccessToken发生异常：%s。", rMap.get("msg")));
                }
                throw new KDBizException(String.format(ResManager.loadKDString("单据回撤调用应收业务系统获取AccessToken发生异常：%s。",
                        "OriginalBillWithdrawHelper_3", "imc-sim-common"), rMap.get("msg")));
            }
            // The token is appended as a query parameter. For example, issue value X and token T
            // give "X?access_token=T".
            String noticeUrl = invsmCallbackObj.getString("issue").concat("?access_token=").concat(String.valueOf(rMap.get("accessToken")));
            JSONObject noticeData = new JSONObject();
            noticeData.put("datas", noticeBillNos);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("单据回撤通知应收业务系统请求报文是：%s", noticeData.toJSONString()));
            }
            resultStr = HttpUtil.doPostJson(noticeUrl, null, null, noticeData.toJSONString());
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("单据回撤通知应收业务系统返回报文是：%s", resultStr));
            }
        }
        // Bills are deleted only when the reply has success set to Boolean true. A blank reply or
        // any other value leaves them in place and raises an exception.
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(resultStr)) {
            JSONObject rObj = JSON.parseObject(resultStr);
            if (rObj.containsKey("success") && Boolean.TRUE.equals(rObj.get("success"))) {
                OperationServiceHelper.executeOperate("delete", "sim_original_bill", ids, null);
                return;
            }
        }
        throw new KDBizException(String.format(ResManager.loadKDString("回退上游单据失败：%s。",
                "OriginalBillWithdrawHelper_7", "imc-sim-common"), resultStr));
    }

    /**
     * 通知业务系统
     *
     * @param bills
     */
    private static void notice2Sys(List<DynamicObject> bills, String systemSource) {
        // The request is built before the try block, so a failure while building it is not wrapped
        // by the catch below.
        CallbackRequestVo request = buildWithdrawRequest(bills, systemSource);
        try {
            String result = "";
            // An invsm_callback_config row matching the system code takes precedence over the
            // business-system callback URL.
            DynamicObject easCallBackConfig = BusinessDataServiceHelper.loadSingle("invsm_callback_config",
                    PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_config"),
                    new QFilter("business_system_code", "=", systemSource).toArray());
            if (easCallBackConfig != null) {
                result = getPostResult(easCallBackConfig, request, systemSource);
            } else {
                // 查询出业务系统的回调地址
                DynamicObject busSystemObj = CallbackHelperUtil.getBusinessSystemByCode(systemSource);
                if (null == busSystemObj) {
                    throw new KDBizException(ResManager.loadKDString("未查询到业务系统回调配置。",
                            "OriginalBillWithdrawHelper_4", "imc-sim-common"));
                }
                // Only the first bill's number appears in the missing-URL message, although every
                // bill in the list is affected.
                String billNo = bills.get(0).getString("billno");
                String callbackUrl = busSystemObj.getString("callback_url");
                if (kd.bos.dataentity.utils.StringUtils.isBlank(callbackUrl)) {
                    throw new KDBizException(String.format
                            (ResManager.loadKDString("单据编号%s的业务系统未配置回调地址",
                                    "OriginalBillWithdrawHelper_5", "imc-sim-common"), billNo));
                }
                LOGGER.info("单据回撤Api request url  " + callbackUrl);
                // A URL starting with http: or https: is posted directly. Any other value is read
                // as a comma-separated service address.
                if (callbackUrl.startsWith("https:") || callbackUrl.startsWith("http:")) {
                    result = HttpUtil.doPostJson(callbackUrl, null, null, JSON.toJSONString(request));
                } else {
                    String[] configs = callbackUrl.split(",");
                    // Four or more parts give the arguments to invokeService. For example,
                    // "a,b,c,d" calls service "a","b","c","d". With fewer parts, result stays ""
                    // and the empty-result check below fails.
                    if (configs.length >= 4) {
                        Map<String, Object> requestDataMap = new HashMap<>(4);
                        requestDataMap.put("interfaceCode", request.getInterfaceCode());
                        requestDataMap.put("data", request.getData());
                        Object resultObj = DispatchServiceHelper.invokeService(configs[0], configs[1], configs[2], configs[3], new Object[]{requestDataMap});
                        // A non-string reply is serialized to JSON so that the same parsing below
                        // applies to both kinds of reply.
                        if (resultObj instanceof String) {
                            result = (String) resultObj;
                        } else {
                            result = SerializationUtils.toJsonString(resultObj);
                        }
                    }
                }
                LOGGER.info("单据回撤Api response " + result);
            }
            if (kd.bos.dataentity.utils.StringUtils.isEmpty(result)) {
                throw new KDBizException(ResManager.loadKDString("回退上游单据失败：请求回撤接口返回结果为空。",
                        "OriginalBillWithdrawHelper_6", "imc-sim-common"));
            }
            JSONObject jsonObject = JSON.parseObject(result);
            // The EAS route must pass two checks: errCode must equal the OK code, and then the
            // code/errorCode check below must also pass.
            if (easCallBackConfig != null) {
                if (!ApiErrCodeEnum.OK.getCode().equals(jsonObject.getString("errCode"))) {
                    throw new KDBizException(String.format(ResManager.loadKDString(
                            "回退上游单据失败：%s。", "OriginalBillWithdrawHelper_7",
                            "imc-sim-common"), jsonObject.getString("description")));
                }
                EasBusinessHelper.handleEasResponse(jsonObject);
            }
            if (jsonObject.containsKey("code") || jsonObject.containsKey("errorCode")) {
                // Either a "code" equal to the OK code or an "errorCode" of "0" counts as success.
                // For example, {"errorCode":"0"} deletes the bills, while
                // {"code":"1","message":"m"} throws with "m".
                if (ApiErrCodeEnum.OK.getCode().equals(jsonObject.getString("code"))
                        || "0".equals(jsonObject.getString("errorCode"))) {
                    OperationServiceHelper.executeOperate("delete", "sim_original_bill", bills.stream()
                            .map(bill -> bill.getLong("id")).toArray(), null);
                } else {
                    throw new KDBizException(String.format(ResManager.loadKDString(
                            "回退上游单据失败：%s。", "OriginalBillWithdrawHelper_7",
                            "imc-sim-common"), jsonObject.getString("message")));
                }
            } else {
                throw new KDBizException(ResManager.loadKDString("回退上游单据失败：对接方未按回调接口文档返回数据。",
                        "OriginalBillWithdrawHelper_8", "imc-sim-common"));
            }
        } catch (Exception e) {
            // Every exception is caught here, including the KDBizExceptions thrown above. Their
            // message is embedded in the outer failure text, so the prefix can appear twice.
            LOGGER.error(String.format("调用业务系统通知单据回撤发生异常：%s", e));
            throw new KDBizException(String.format(ResManager.loadKDString("回退上游单据失败：%s。",
                    "OriginalBillWithdrawHelper_7", "imc-sim-common"), e.getMessage()));
        }
    }

    /**
     * Bill numbers and seller tax numbers are collected in matching order, so index i of both
     * lists refers to the same bill.
     */
    private static CallbackRequestVo buildWithdrawRequest(List<DynamicObject> bills, String systemSource) {
        List<String> billNos = new ArrayList<>(bills.size());
        List<String> sellerTaxpayerId = new ArrayList<>(bills.size());
        bills.forEach(bill -> {
            billNos.add(bill.getString("billno"));
            sellerTaxpayerId.add(bill.getString("salertaxno"));
        });
        BillWithDrawVo vo = new BillWithDrawVo();
        vo.setBackPerson(RequestContext.get().getUserName());
        // The withdrawal time is the server's local time in yyyy-MM-dd HH:mm:ss form, and the back
        // person is the current session user.
        vo.setBackTime(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()));
        vo.setBusinessSystemCode(systemSource);
        vo.setBillNo(billNos);
        vo.setSellerTaxpayerId(sellerTaxpayerId);
        CallbackRequestVo request = new CallbackRequestVo();
        // The data field holds the vo already serialized as a JSON string, so the outer request
        // carries nested JSON text rather than a nested object.
        request.setData(JSON.toJSONString(vo));
        request.setInterfaceCode(OpenApiInterfaceCodeEnum.BILL_WITHDRAW.getCode());
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("单据回撤Api request data  " + JSON.toJSONString(request));
        }
        return request;
    }


    /**
     * The config is checked before anything is sent. The request data and interface code are
     * reshaped into EAS format and posted with the system code.
     */
    private static String getPostResult
            (DynamicObject callBackConfig, CallbackRequestVo requestVo, String systemSource) {
        CallbackHelperUtil.checkInvsmCallBackConfig(callBackConfig);
        return CallbackHelperUtil.postEas(callBackConfig, EasBusinessHelper.getEasRequestData(requestVo.getData(),
                requestVo.getInterfaceCode()), systemSource);
    }

    /**
     * 删除botp下推单据
     *
     * @param bills
     */
    private static void deleteBotpBill(List<DynamicObject> bills) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("单据回撤删除BOTP下推的单据编号是：%s", bills.stream()
                    .map(bill -> bill.getString("billno")).collect(Collectors.joining(","))));
        }
        // Bills are deleted by primary key through the standard delete operation, so that
        // operation's own checks apply.
        OperationResult status = OperationServiceHelper.executeOperate("delete",
                "sim_original_bill", bills.stream().map(DataEntityBase::getPkValue).toArray(), null);
        // A null result and a failed result both throw. A failure reports the messages from the
        // operation result, while null reports a generic retry message.
        if (status != null) {
            if (!status.isSuccess()) {
                throw new KDBizException(OperationConstant.getErrorMsg(status));
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("回撤出现异常，请稍候再试。",
                    "OriginalBillWithdrawHelper_9", "imc-sim-common"));
        }
    }
}
