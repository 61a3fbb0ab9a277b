/*
 * Issues invoices and records the outcome. doIssueInvoice takes a distributed lock keyed by the
 * order number, checks and fills in the invoice object, and hands it to the issuer that
 * IssueInvoiceFactory picks. handleIssueResponse then sends the response down a success, submitted
 * or failure path. The success path runs a set chain: field updates taken from the response, a
 * save in a new transaction that also rewrites the blue invoice a red one reverses, and then
 * background work for pushes, write-backs, RIM sync and callbacks. The same invoice DynamicObject
 * is changed in place along the whole chain, so each step sees what earlier steps set. Cached
 * flags such as paperNeedPdf, written while the pre-generated file URL is resolved, are read later
 * when the file status is set. Vehicle invoices have their own issue, red and response handling,
 * and the lq success path reuses the save chain with its own steps before and after it.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.ComponentInterfaceTypeEnum;
import kd.imc.bdm.common.constant.InvoiceFormsEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.dto.CallBackProcessVo;
import kd.imc.bdm.common.dto.ComponentRequest;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.dto.InvoiceMatchVo;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.enums.PushStatusEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BatchPushMailSettingHelper;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.helper.ConfigCacheHelper;
import kd.imc.bdm.common.helper.DeviceHelper;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.helper.ImcBusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcQueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.InvTitleSettingHelper;
import kd.imc.bdm.common.helper.IssuePolicyHelper;
import kd.imc.bdm.common.helper.MsgSendAuthHelper;
import kd.imc.bdm.common.helper.RedConfirmHelper;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.helper.callback.CallBackLogHelper;
import kd.imc.bdm.common.helper.callback.SendCallBackHelper;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceCallBackServiceImpl;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.CallbackMcloudUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.RandomString;
import kd.imc.bdm.common.util.RequestUtils;
import kd.imc.bdm.common.util.UUID;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.bdm.lqpt.service.SxedService;
import kd.imc.sim.common.constant.RedConfirmStatusEnum;
import kd.imc.sim.common.dto.allele.AllEleFullInvoiceItemDTO;
import kd.imc.sim.common.dto.allele.AllEleFullInvoiceResponseDTO;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceIssueRequestDTO;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceIssueResponseDTO;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceTaxCodeDTO;
import kd.imc.sim.common.helper.AccountCheckHelper;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.helper.InvoiceMailTimingHelper;
import kd.imc.sim.common.helper.IssueInvoiceFailHelper;
import kd.imc.sim.common.helper.allele.AllEleInvoiceFileHelper;
import kd.imc.sim.common.helper.allele.CreditQuotaHelper;
import kd.imc.sim.common.helper.allele.RpaInvoiceFileHelper;
import kd.imc.sim.common.helper.eim.EimInvoiceCallBackHelper;
import kd.imc.sim.common.helper.goodsinfo.GoodsInfoEditHelp;
import kd.imc.sim.common.helper.issueinvoice.PriceHelper;
import kd.imc.sim.common.helper.issueinvoice.writeback.AbstractIssueInvoiceWriteBackHelper;
import kd.imc.sim.common.helper.issueinvoice.writeback.IssuedInvoiceWriteBackHelper;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.IssueTypeEnum;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;
import kd.imc.sim.common.service.issueinvoice.IssueInvoiceFactory;
import kd.imc.sim.common.service.issueinvoice.impl.AllEleIssueInvoiceImpl;
import kd.imc.sim.common.utils.DeviceUtil;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

@SdkDeprecated
public class IssueInvoiceService {

    private static final Log LOG = LogFactory.getLog(IssueInvoiceService.class);

    /**
     * Default buyer types whose invoices invokeRimSaveInvoice forwards to RIM.
     * getSyncRimBuyerTypeSet copies them into a new set on each call before applying the
     * configured additions and removals, so this array itself is not changed.
     */
    private static final String[] syncBuyerTypes = {"0", "3", "4", "5", "7", "12"};


    /**
     * 执行开票操作
     *
     * @param invoice 发票
     */
    public static MsgResponse doIssueInvoice(DynamicObject invoice) {
        // Uses quick query and no caller lock, so the three-argument overload takes and releases
        // its own lock.
        return doIssueInvoice(invoice, true, null);
    }

    public static MsgResponse doIssueInvoice(DynamicObject invoice, boolean alleQuickQuery) {
        // Same as the one-argument form, but the caller can switch off the follow-up result query
        // for submitted invoices.
        return doIssueInvoice(invoice, alleQuickQuery, null);
    }

    /**
     * When mqIssueLock is given, the caller is taken to hold it already: it is neither acquired
     * nor released here. Otherwise a lock on "imc_doIssueInvoice_" plus the order number is tried
     * once, without waiting. Exceptions thrown inside the try become a response with code 9999,
     * and an error callback is sent.
     */
    public static MsgResponse doIssueInvoice(DynamicObject invoice, boolean alleQuickQuery, DLock mqIssueLock) {
        MsgResponse response = new MsgResponse();
        // Two calls with the same order number share this key, so a second concurrent call fails
        // tryLock and gets the "already issuing" message instead of issuing the invoice twice.
        String key = "imc_doIssueInvoice_" + invoice.getString("orderno");
        DLock lock = mqIssueLock == null ? DLock.create(key) : mqIssueLock;
        try {
            LOG.info(String.format("开始开票,设备编号%s,流水号%s", invoice.get("jqbh"), invoice.get("orderno")));
            // 重复发票拦截处理
            if (mqIssueLock == null && !lock.tryLock()) { // 如果mqIssueLock直接传递不重新获取锁
                // MsgException is caught below, so the caller gets code 9999 with this message and
                // an error callback is sent.
                throw new MsgException(ResManager.loadKDString("该发票正在开票中，请稍后再试。", "IssueInvoiceService_0", "imc-sim-common", new Object[0]));
            }

            // Electronic-paper invoices are treated like all-electronic ones for the check that
            // follows.
            boolean isAllE = InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));
            // 全电冲红不进行请求校验
            if (!isAllE || invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) >= 0) {
                // Checking is skipped only for an all-electronic or electronic-paper invoice with
                // a negative amount. For example, an all-electronic invoice with amount -50 skips
                // it, while one with amount 0, or any non-all-electronic red invoice, is still
                // checked.
                String msgException = InvoiceCheckService.checkParams(invoice, true);
                if (!StringUtils.isEmpty(msgException)) {
                    // This return goes through the finally block, so the lock is released. No
                    // error callback or failure record is made, and the submitted-result query
                    // below is skipped.
                    return MsgResponse.valueOfError("9999", msgException);
                }
            }

            // Runs before the issuer is looked up, so the factory and the issuer see the filled
            // issuesource, the inherited control type and the blanked code and number.
            warpInvoiceDynamicObject(invoice);
            IssuePolicyHelper.makeIssuePolicy(invoice);

            if (CallbackMcloudUtil.isScanInvoice(invoice)) {
                CallbackMcloudUtil.dealInvoice2Mcloud(invoice);
            }

            //执行开票操作
            IIssueInvoice issueInvoice = IssueInvoiceFactory.getIssueInvoice(invoice);
            // The issuer's response replaces the empty one created above. If the issuer throws,
            // the catch blocks fill the empty one instead. If handleIssueResponse throws
            // afterwards, they overwrite the issuer's code and message with 9999.
            response = issueInvoice.issue(invoice);

            //发票入库操作
            handleIssueResponse(invoice, response);

        } catch (MsgException e) {
            // A MsgException carries a business message that is passed on unchanged. The generic
            // handler below wraps and shortens the exception text instead.
            LOG.error("IssueInvoiceServiceissueFailed_" + e.getErrorMsg(), e);
            response.setErrorMsg(e.getErrorMsg());
            response.setErrorCode("9999");
            CallbackHelperUtil.sendErrorCallbackMessage(e.getErrorMsg(), invoice, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        } catch (Exception e) {
            LOG.error("IssueInvoiceServiceissueFailed_" + e.getMessage(), e);
            // The exception text is cut with GBKUtils.cutGBKString to 200 before it goes into the
            // localized error text. The callback below still gets the full message.
            response.setErrorMsg(String.format(ResManager.loadKDString("开票异常：%s。", "IssueInvoiceService_1", "imc-sim-common", new Object[0]), GBKUtils.cutGBKString(e.getMessage(), 200)));
            response.setErrorCode("9999");
            CallbackHelperUtil.sendErrorCallbackMessage(e.getMessage(), invoice, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        } finally {
            // Only a lock created here is released. A passed-in lock stays held until the caller
            // releases it.
            if (mqIssueLock == null) { // 如果mqIssueLock直接传递不解锁,将会在外部解锁
                lock.unlock();
            }
        }
        //查询全电开票结果 待开票发起查询
        if (alleQuickQuery && ErrorType.SUBMITED.getCode().equals(response.getErrorCode())) {
            // Runs after the lock is released, and only when the issuer reported SUBMITED.
            // Red-confirm invoices of any type get their bill marked underway. The asynchronous
            // result query starts only for all-electronic types, and its failure is ignored, so
            // the returned response is unchanged.
            updateRedConfirmStatus(invoice);
            if (InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
                try {
                    DispatchServiceHelper.invokeBizService("imc", "sim", "AsyncIssueInvoiceQueryImpl", "queryAsyncIssueResult", new Object[]{invoice.getString("orderno")});
                } catch (Exception ignored) {
                }
            }
        }
        return response;
    }

    /**
     * 处理发票解析数据
     *
     * @param invoiceDynamicObject 解析的发票
     */
    public static void warpInvoiceDynamicObject(DynamicObject invoiceDynamicObject) {
        // 未设置发票设备，匹配默认销方设备
        if (StringUtils.isEmpty(invoiceDynamicObject.getString("issuesource"))
                && !InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype"))
                && !AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))) {
            // A default device is matched only when no issuesource is set and the invoice is
            // neither all-electronic nor electronic paper. The device's equipmenttype then becomes
            // the issuesource.
            DynamicObject equipmentDynamicObject = EquipmentUtil.getEquipmentDynamicObjectByDevNo(invoiceDynamicObject.getString("jqbh"), invoiceDynamicObject.getString("salertaxno"));
            if (equipmentDynamicObject == null) {
                // In doIssueInvoice this MsgException becomes a 9999 response carrying this
                // message.
                throw new MsgException(String.format(ResManager.loadKDString("销方税号不存在设备编号“%s”。", "IssueInvoiceService_2", "imc-sim-common", new Object[0]), invoiceDynamicObject.getString("jqbh")));
            }
            invoiceDynamicObject.set("issuesource", equipmentDynamicObject.get("equipmenttype"));
        }
        if (IssueType.RED_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("issuetype"))) {
            QFilter qFilter = new QFilter("invoicecode", "=", invoiceDynamicObject.getString("originalinvoicecode"));
            qFilter.and("invoiceno", "=", invoiceDynamicObject.getString("originalinvoiceno"));
            // The blue invoice is matched on the original code and number. When none is found, or
            // it has no control type, the red invoice keeps its own.
            DynamicObject blueObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id,bizcontroltype", qFilter.toArray());
            if (blueObj != null && blueObj.getDynamicObject("bizcontroltype") != null) {
                // 沿用蓝票的控制机构
                invoiceDynamicObject.set("bizcontroltype", blueObj.getDynamicObject("bizcontroltype"));
            }
        }
        // Only non-all-electronic invoices are cleared. On success, updateInvoiceDB later fills
        // code and number from the issue response.
        if (!InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype"))) {
            // 非全电置空发票代码，发票号码
            invoiceDynamicObject.set("invoicecode", "");
            invoiceDynamicObject.set("invoiceno", "");
        }

        // Reset on every issue attempt, whatever the invoice type.
        invoiceDynamicObject.set("uploadismcstatus", "0");
    }


    /**
     * 处理开票响应数据
     *
     * @param msgResponse 响应信息
     */
    public static void handleIssueResponse(DynamicObject invoice, MsgResponse msgResponse) {
        // There are three outcomes, chosen by error code. Success goes to one of two save paths,
        // SUBMITED marks the invoice underway, and any other code sends an error callback and
        // records a retry entry. Exceptions from the save paths propagate to the caller.
        String errorCode = msgResponse.getErrorCode();
        LOG.info(String.format("handleIssueResponse errorCode: %s", errorCode) );
        if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(errorCode)) {
            // A success whose msgId is "lq" followed by the success code takes lqInvoiceSuccess,
            // which reads fields already on the invoice. Any other success is parsed from the
            // response JSON by handlerIssueSuccess.
            if (("lq" + ErrorType.SUCCESS.getCode()).equals(msgResponse.getMsgId())) {
                lqInvoiceSuccess(invoice);
            } else {
                handlerIssueSuccess(invoice, msgResponse);
            }
        } else if (ErrorType.SUBMITED.getCode().equals(errorCode)) {
            // The issuer's message is stored in result while the invoice is underway.
            invoice.set("issuestatus", IssueStatusEnum.underway.getCode());
            invoice.set("result", msgResponse.getErrorMsg());
            try {
                // A failed save is rethrown unless issuesource is "13" and the invoice already
                // carries a number. In that one case the number is kept and the method carries on.
                ImcSaveServiceHelper.save(invoice);
            } catch (Exception e) {
                LOG.error(String.format("发票入库失败，发票流水号为[%s]，发票号码为[%s]", invoice.getString("orderno"), invoice.getString("invoiceno")), e);
                // 乐企开票且已返回发票号码时不抛出异常
                if (!"13".equals(invoice.getString("issuesource"))) {
                    throw e;
                }
                if(StringUtils.isBlank(invoice.getString("invoiceno"))){
                    throw e;
                }
                LOG.info(String.format("发票号码[%s]乐企开票入库失败，赋码保留", invoice.getString("invoiceno")) );
            }
            // Runs after a successful save, or after the tolerated failure above, and removes any
            // pending auto-issue retry entry for this order number.
            DeleteServiceHelper.delete("sim_fail_auto_issue", new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
        } else {
            //直接失败回传回调
            CallbackHelperUtil.sendErrorCallbackMessage(msgResponse.getErrorMsg(), invoice, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
            //创建开票失败记录
            IssueInvoiceFailHelper.createFailAutoIssueRecord(invoice, msgResponse.getErrorMsg(), errorCode);
        }
    }

    private static void updateRedConfirmStatus(DynamicObject invoiceDynamicObject) {
        // Only red invoices issued against a red confirm bill and carrying an infocode are
        // handled. The bill is looked up by number within the org's red-confirm filter, and only
        // the first match is set underway. If no bill is found, nothing changes.
        String issueType = invoiceDynamicObject.getString("issuetype");
        String invoiceType = invoiceDynamicObject.getString("invoicetype");
        if (!InvoiceUtils.isRedConfirmInvoice(issueType, invoiceType)) {
            return;
        }
        String infoCode = invoiceDynamicObject.getString("infocode");
        if (StringUtils.isNotEmpty(infoCode)) {
            long orgPk = DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid"));
            QFilter filter = ImcBaseDataHelper.getRedConfirmFilter(orgPk)
                    .and("number", "=", infoCode);
            DynamicObject[] array = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                    "issuestatus", filter.toArray());
            if (array.length > 0) {
                array[0].set("issuestatus", IssueStatusEnum.underway.getCode());
                ImcSaveServiceHelper.save(array[0]);
            }
        }
    }

    private static void handlerVehicleIssueResult(DynamicObject invoice) {
        // 只处理全电机动车和二手车
        if (!InvoiceUtils.isAllEVehicleInv(invoice.getString("invoicetype")) && !InvoiceUtils.isUsedCarInvoice(invoice.getString("invoicetype"))) {
            return;
        }
        // Called by handleVehicleInvoiceIssueResponse after the vehicle invoice is saved, so
        // issuestatus here is the one just stored. For a successful red invoice, the blue vehicle
        // invoice found by original code and number gets invoicestatus "3", and the matching red
        // confirm bill is closed with this invoice's number and time.
        if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
            //设置蓝票为已冲红
            if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
                QFilter qFilter = new QFilter("invoicecode", "=", invoice.getString("originalinvoicecode"));
                qFilter.and("invoiceno", "=", invoice.getString("originalinvoiceno"));
                DynamicObject blueVehicle = BusinessDataServiceHelper.loadSingle("sim_vatinvoice_vehicles", "id,invoicestatus", qFilter.toArray());
                // 重新保存原始发票状态
                blueVehicle.set("invoicestatus", "3");
                ImcSaveServiceHelper.save(blueVehicle);

                qFilter = new QFilter("originalinvoicecode", "=", invoice.getString("originalinvoicecode"));
                qFilter.and("originalinvoiceno", "=", invoice.getString("originalinvoiceno"));
                // When infocode is present it narrows the bill match. Without it, the first bill
                // for the original code and number is taken.
                if (StringUtils.isNotBlank(invoice.getString("infocode"))) {
                    qFilter.and("number", "=", invoice.getString("infocode"));
                }
                //更新红字确认单
                DynamicObject redConfirm = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill", "id,issuestatus,invoiceno,failreason,issuetime", qFilter.toArray());
                if (redConfirm != null) {
                    redConfirm.set("issuestatus", "0");
                    redConfirm.set("invoiceno", invoice.get("invoiceno"));
                    // Clears any earlier failure reason, so the bill shows only this invoice's
                    // result.
                    redConfirm.set("failreason", "");
                    redConfirm.set("issuetime", invoice.get("issuetime"));
                    ImcSaveServiceHelper.save(redConfirm);
                }
            }
            LOG.info("pushStatus:" + invoice.get("pushstatus"));
            //推送短信或者邮件
            if (InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype")) && PushStatusEnum.underway.getCode().equals(invoice.get("pushstatus"))) {
                DynamicObject pushMailStrategy = BatchPushMailSettingHelper.matchBatchPushMailSetting(invoice);
                InvoiceMailTimingHelper.sendSmsOrEmail(invoice, pushMailStrategy);
            }

            // 发送邮件及短信后，再回调接口
            if ("1".equals(invoice.getString("ofdstatus")) || InvoiceType.ALL_E_VEHICLE_NORMAL.getTypeCode().equals(invoice.getString("invoicetype")) || InvoiceType.ALL_E_PAPER_USED_CAR.getTypeCode().equals(invoice.getString("invoicetype"))) {
                // The success callback goes out once the file exists (ofdstatus "1"), or for the
                // two listed vehicle types whatever the file state. It runs after any SMS or email
                // above.
                CallbackHelperUtil.sendVehicleCallbackMessage(invoice, invoice.getString("systemsource"), OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
            }
        }
        // A failed vehicle invoice from an external source gets an error callback unless the
        // SIM_ERROR_CALLBACK setting is "0".
        if(IssueStatusEnum.failed.getCode().equals(invoice.getString("issuestatus")) && StringUtils.isNotEmpty(invoice.getString("systemsource"))){
            if("0".equals(ImcConfigUtil.getValue(CacheKeyEnum.SIM_ERROR_CALLBACK))) {
                return;
            }
            CallbackHelperUtil.sendVehicleCallbackMessage(invoice, invoice.getString("systemsource"), OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode(), CallBackLogTypeEnum.invoiceError.getValue() );
        }
    }

    /**
     * 发票入库开票成功后的操作
     *
     * @param invoiceDynamicObject 解析的发票
     * @param msgResponse          开票响应数据实体
     */
    public static MsgResponse handlerIssueSuccess(DynamicObject invoiceDynamicObject, MsgResponse msgResponse) {
        //处理发票Pdf链接
        JSONObject responseJson = JSON.parseObject(msgResponse.getRespData());
        // May fill fileurl and snapshoturl from the pre-generated location and write the new
        // fileurl into this same JSON object, so the reads below already see it.
        fillPreFileUrl(invoiceDynamicObject, responseJson, msgResponse);

        String invoiceCode = responseJson.getString("invoicecode");
        // Copies with the same code and number that arrived by download are deleted first, before
        // the existence check runs.
        String invoiceNo = responseJson.getString("invoiceno");

        //删除已下载入库的同号码发票
        deleteIncomeDownloadInvoice(invoiceCode, invoiceNo);
        //入库前校验发票存在性
        boolean invoiceExists = InvoiceCheckService.checkInvoiceExists(invoiceCode, invoiceNo);
        // When the number already exists, the invoice is marked issued and saved directly. It gets
        // none of the before-save updates, the transactional reconciliation or the after-save
        // tasks. Only the retry entry is removed and the RIM sync is queued.
        if (invoiceExists) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("流水号：[%s]发票代码：[%s],发票号码：[%s]在系统中已存在，更新发票状态", invoiceDynamicObject.getString("orderno")
                        , responseJson.getString("invoicecode")
                        , responseJson.getString("invoiceno")));
            }
            // On this path too, the returned response carries the success code.
            msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
            invoiceDynamicObject.set("invoicecode", responseJson.getString("invoicecode"));
            invoiceDynamicObject.set("invoiceno", responseJson.getString("invoiceno"));
            invoiceDynamicObject.set("alletaxinvoiceno", responseJson.getString("alletaxinvoiceno"));
            invoiceDynamicObject.set("invoicestatus", "0");
            invoiceDynamicObject.set("result", "");
            invoiceDynamicObject.set("issuestatus", IssueStatusEnum.ok.getCode());
            String fileUrl = responseJson.getString("fileurl");
            // fileurl from the response is used only when the invoice has none of its own.
            if (StringUtils.isBlank(invoiceDynamicObject.getString("fileurl")) && StringUtils.isNotEmpty(fileUrl)) {
                invoiceDynamicObject.set("fileurl", fileUrl);
            }
            DeleteServiceHelper.delete("sim_fail_auto_issue", new QFilter("orderno", "=", invoiceDynamicObject.getString("orderno")).toArray());
            //此时需要调rim保存发票
            RequestContext context = RequestContext.get();
            // The request context is captured here and copied into the worker, so the RIM call
            // runs under the caller's context.
            ThreadPoolsHelper.invokeRimSaveInvoiceThreadPool.execute(() -> {
                RequestContext.copyAndSet(context);
                invokeRimSaveInvoice(invoiceDynamicObject);
            });
            ImcSaveServiceHelper.save(invoiceDynamicObject);
            return msgResponse;
        }

        //入库前操作
        beforeSaveInvoiceOperation(invoiceDynamicObject, responseJson);

        //入库
        saveInvoice(invoiceDynamicObject);

        //入库后操作
        afterSaveInvoiceOperation(invoiceDynamicObject);
        // Returns the same response object, whose respData fillPreFileUrl may have rewritten.
        return msgResponse;
    }

    public static void deleteIncomeDownloadInvoice(String invoiceCode, String invoiceNo) {
        // Only rows with buyer type 9, 2, 10 or 8 are removed. An issued invoice with the same
        // code and number and another buyer type is left alone. The single-row query only decides
        // whether to log and delete; the delete then removes every row matching the filter.
        QFilter invoiceFilter = InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoiceCode, invoiceNo)
                .and("buyertype", "in", new String[]{"9", "2", "10", "8"});
        DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice", "buyertype", invoiceFilter.toArray());
        if (invoice != null) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("数据库已存在来源为[%s]，发票代码[%s]，发票号码为[%s]的发票，执行删除", invoice.getString("buyertype"), invoiceCode, invoiceNo));
            }
            DeleteServiceHelper.delete("sim_vatinvoice", invoiceFilter.toArray());
        }
    }

    public static void invokeRimSaveInvoice(DynamicObject invoice) {
        try {
            // Returns quietly when there is no buyer tax number, when the buyer type is not in the
            // sync set, or when no bdm_org marked as enterprise main org has that tax number. RIM
            // receives the org pk and the order number, not the invoice itself. Each exception is
            // logged and swallowed.
            String buyerTaxNo = invoice.getString("buyertaxno");
            if (StringUtils.isEmpty(buyerTaxNo)) {
                return;
            }
            String buyerType = invoice.getString("buyertype");

            Set<String> buyerTypeSet = getSyncRimBuyerTypeSet();
            if (!buyerTypeSet.contains(buyerType)) {
                return;
            }

            QFilter qFilter = new QFilter("epinfo.number", "=", buyerTaxNo).and("enterprisemainorg", "=", "1");
            DynamicObject org = BusinessDataServiceHelper.loadSingle("bdm_org", "", qFilter.toArray());
            if (org == null) {
                return;
            }
            Map<String, Object> param = new HashMap<>();
            param.put("buyerOrgId", org.getPkValue());
            param.put("serialNo", invoice.getString("orderno"));
            if (LOG.isInfoEnabled()) {
                LOG.info("调用rim保存发票传参：" + SerializationUtils.toJsonString(param));
            }
            // The response is only logged; nothing here depends on its content.
            Map<String, Object> response = (Map<String, Object>) DispatchServiceHelper.invokeBizService("imc", "rim", "FpzsService", "syncSimInvoice", new Object[]{param});
            if (LOG.isInfoEnabled()) {
                LOG.info("调用rim保存发票返回：" + SerializationUtils.toJsonString(response));
            }
        } catch (Exception e) {
            LOG.error("调用rim保存发票报错", e);
        }
    }
    private static Set<String> getSyncRimBuyerTypeSet() {
        // Starts from the defaults, adds the comma-separated "add" list, then drops the "remove"
        // list, so a type named in both ends up removed. For example, add "8,9" and remove "0"
        // give {3, 4, 5, 7, 12, 8, 9}. Values are split but not trimmed, and a config failure
        // keeps whatever set was built so far.
        Set<String> buyerTypeSets = new HashSet<>();
        Collections.addAll(buyerTypeSets, syncBuyerTypes);
        try {
            String buyerTypeStr = ImcConfigUtil.getValue("rim.buyerType", "add");
            if (StringUtils.isNotEmpty(buyerTypeStr)) {
                buyerTypeSets.addAll(Arrays.asList(buyerTypeStr.split(",")));
            }

            String removeBuyerTypeStr = ImcConfigUtil.getValue("rim.buyerType", "remove");
            if (StringUtils.isNotEmpty(removeBuyerTypeStr)) {
                Arrays.asList(removeBuyerTypeStr.split(",")).forEach(buyerTypeSets::remove);
            }
        } catch (Exception e) {
            LOG.error("获取buyerType报错", e);
        }

        return buyerTypeSets;
    }

    /**
     * 处理Pdf文件
     *
     * @param invoice      发票数据实体
     * @param responseJson 入库结果
     * @param response     响应数据
     */
    public static void fillPreFileUrl(DynamicObject invoice, JSONObject responseJson, MsgResponse response) {
        //已有pdf链接或文件已生成时不处理
        String fileUrl = responseJson.getString("fileurl");
        // Nothing is done when the response already has a file URL or the invoice's file already
        // exists.
        if (StringUtils.isNotEmpty(fileUrl) || "1".equals(invoice.getString("ofdstatus"))) {
            return;
        }

        String invoiceType = invoice.getString("invoicetype");
        // Electronic, non-all-electronic invoices may take a pre-generated file. Paper invoices
        // only refresh the cached paperNeedPdf flag, which handleOfdStatus reads later in the same
        // save chain.
        if (InvoiceUtils.isEtcInvoice(invoiceType) && !InvoiceUtils.isAllEInvoice(invoiceType)) {
            //从ISMC获取签章类型
            String signType = fetchPdfNeedCreateFromISMC();

            // fetchPdfNeedCreateFromISMC also refreshes the paperNeedPdf and pdfSignType cache
            // entries.
            String issueSource = invoice.getString("issuesource");

            // The pre-generated location is skipped for issuesource "3", for OFD devices, and when
            // the sign type is "1". The sign type is "0" whenever the fetch failed, so a failed
            // fetch does not block the lookup.
            if ("3".equals(issueSource) || DeviceHelper.isOfdDevice(invoice.getString("issuesource"))
                    || "1".equals(signType)) {
                return;
            }

            //从ISMC获取预先生成的pdf地址
            JSONObject prePdfJSONObject = fetchPreFileUrlFromISMC(invoice);
            // null means the request failed or returned a non-success code, and the invoice is
            // then left untouched.
            if (prePdfJSONObject != null) {
                invoice.set("fileurl", prePdfJSONObject.getString("fileurl"));
                invoice.set("snapshoturl", prePdfJSONObject.getString("snapshoturl"));
                //更新输出报文
                responseJson.put("fileurl", prePdfJSONObject.getString("fileurl"));
                // respData is rebuilt from the updated JSON, so anyone reading the response sees
                // the new fileurl.
                response.setRespData(SerializationUtils.toJsonString(responseJson));
            }
        } else if (StringUtils.isBlank(CacheHelper.get("paperNeedPdf")) && InvoiceUtils.isPaperInvoice(invoiceType)) {
            //获取纸票类发票是否需要预先生成pdf
            try {
                // Runs only while the cached flag is blank. A fetched value is kept for 3600, and
                // while it stays cached this branch skips the request.
                Map<String, Object> reqMap = new HashMap<>();
                MsgResponse msgResponse = RequestUtils.doRequest(UUID.next(), "FetchSignType", reqMap);
                if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
                    String respData = msgResponse.getRespData();
                    JSONObject jsonObject = JSONObject.parseObject(respData);
                    CacheHelper.put("paperNeedPdf", jsonObject.getString("paperNeedPdf"), 3600);
                }
            } catch (Exception e) {
                // A failure is logged at info level and leaves the flag unset, so the next paper
                // invoice tries again.
                LOG.info(String.format("fetchPaperCreateFail:%s", e.getMessage()), e);
            }
        }
    }

    public static JSONObject fetchPreFileUrlFromISMC(DynamicObject invoiceDynamicObject) {

        // Request fields come straight from the invoice. When this is called from
        // handlerIssueSuccess, issuetime still holds the invoice's value from before issuing,
        // because updateInvoiceDB sets it from the response only afterwards.
        Map<String, String> reqMap = new HashMap<>();
        try {
            //获取pdf地址的环境类型，默认为1
            String envType = ImcConfigUtil.getValue("dim_imc_pdfurl_env", "dim_imc_pdfurl_env_pro");
            // An unset environment setting falls back to "1".
            if (StringUtils.isEmpty(envType)) {
                envType = "1";
            }
            reqMap.put("orderno", invoiceDynamicObject.getString("orderno"));
            reqMap.put("salertaxno", invoiceDynamicObject.getString("salertaxno"));
            reqMap.put("issuetime", DateUtils.format(invoiceDynamicObject.getDate("issuetime"), "yyyyMMdd"));
            reqMap.put("issuesource", invoiceDynamicObject.getString("issuesource"));
            reqMap.put("envtype", envType);
            MsgResponse msgResponse = RequestUtils.doRequest(UUID.next(), "FetchPrePdfUrl", reqMap);
            if (!ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
                return null;
            }
            return JSONObject.parseObject(msgResponse.getRespData());
        } catch (Exception ex) {
            // Any exception gives null rather than failing the issue.
            LOG.error("获取税控系统云预生成pdf地址失败", ex);
        }
        return null;
    }

    /**
     * 入库解析结果前操作
     *
     * @param invoiceDynamicObject 解析结果
     * @param json                 入库结果
     */
    private static void beforeSaveInvoiceOperation(DynamicObject invoiceDynamicObject, JSONObject json) {

        //设置入库数据
        updateInvoiceDB(invoiceDynamicObject, json);

        //发票作废审批状态
        updateInvoiceInvalidApproval(invoiceDynamicObject);

        //获取发票联次
        setPaperInvoiceSheet(invoiceDynamicObject, json);

        // Runs last among the before-save steps. updateInvoiceDB runs first and may turn a paper
        // red invoice into an all-electronic type, so the approval status, the sheet count and
        // this base-type lookup all read the final type. This call also sets taxorg through
        // updateTaxOrg.
        updateBaseInvoiceType(invoiceDynamicObject);
    }

    /**
     * The base invoice type id is cached per base code, with no expiry argument. A cached empty
     * string counts as absent and is reloaded. Any failure leaves baseinvoicetype unchanged, and
     * updateTaxOrg runs either way.
     */
    @SdkDeprecated
    public static void updateBaseInvoiceType(DynamicObject invoiceDynamicObject) {
        try {
            String baseCode = InvoiceType.getBaseCodeByInvoiceTypeCode(invoiceDynamicObject.getString("invoicetype"));
            String id = CacheHelper.get("imc_base_invoice_type_id_" + baseCode);
            if (id == null || StringUtils.isEmpty(id)) {
                QFilter qFilter = new QFilter("number", "=", baseCode);
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bd_invoicetype", "id", qFilter.toArray());
                id = String.valueOf(dynamicObject.getPkValue());
                CacheHelper.put("imc_base_invoice_type_id_" + baseCode, id);
            }
            invoiceDynamicObject.set("baseinvoicetype", Long.parseLong(id));
        } catch (Exception ignored) {
        }
        updateTaxOrg(invoiceDynamicObject);
    }

    /**
     * Same lookup and cache as updateBaseInvoiceType, but returns the id instead of setting it,
     * and returns 0 when the type or row can't be resolved.
     */
    public static Long getBaseInvoiceType(String invoiceType) {
        try {
            String baseCode = InvoiceType.getBaseCodeByInvoiceTypeCode(invoiceType);
            String id = CacheHelper.get("imc_base_invoice_type_id_" + baseCode);
            if (id == null || StringUtils.isEmpty(id)) {
                QFilter qFilter = new QFilter("number", "=", baseCode);
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bd_invoicetype", "id", qFilter.toArray());
                id = String.valueOf(dynamicObject.getPkValue());
                CacheHelper.put("imc_base_invoice_type_id_" + baseCode, id);
            }
            return Long.parseLong(id);
        } catch (Exception ignore) {
            LOG.error("getBaseInvoiceType", ignore);
        }
        return 0L;
    }

    /**
     * 更新发票所属主体
     *
     * @param dynamicObject 解析发票结果
     */
    public static void updateTaxOrg(DynamicObject dynamicObject) {
        // The seller tax number is matched against unifiedsocialcode. With no match, or on any
        // exception, taxorg stays as it was.
        try {
            QFilter qFilter = new QFilter("unifiedsocialcode", "=", dynamicObject.getString("salertaxno"));
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle("bastax_taxorg", "org", qFilter.toArray());
            if (taxMain != null) {
                dynamicObject.set("taxorg", DynamicObjectUtil.getDynamicObjectLongValue(taxMain.get("org")));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 更新发票所属主体 读写缓存
     *
     * @param dynamicObject 解析发票结果
     */
    public static void updateTaxOrgByCache(DynamicObject dynamicObject) {
        try {
            // Caches the org id per seller tax number for 600. It also caches "0" when no tax org
            // exists, so misses are not looked up again until the entry expires, and a cached "0"
            // leaves taxorg unset. For example, the first call for an unknown number stores "0",
            // and the next call returns at once without a query.
            String orgIdstr = CacheHelper.get("imc_tax_org_id_" + dynamicObject.getString("salertaxno"));
            LOG.info("updateTaxOrgByCache:{}:{}", dynamicObject.getString("salertaxno"), orgIdstr);
            if (!StringUtils.isEmpty(orgIdstr)) {
                if (!"0".equals(orgIdstr)) {
                    dynamicObject.set("taxorg", Long.valueOf(orgIdstr));
                }
                return;
            }
            QFilter qFilter = new QFilter("unifiedsocialcode", "=", dynamicObject.getString("salertaxno"));
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle("bastax_taxorg", "org", qFilter.toArray());
            if (taxMain != null) {
                dynamicObject.set("taxorg", DynamicObjectUtil.getDynamicObjectLongValue(taxMain.get("org")));
                CacheHelper.put("imc_tax_org_id_" + dynamicObject.getString("salertaxno"), String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(taxMain.get("org"))), 600);
            } else {
                CacheHelper.put("imc_tax_org_id_" + dynamicObject.getString("salertaxno"), "0", 600);
            }
        } catch (Exception e) {
            LOG.error("updateTaxOrgByCache", e);
        }
    }

    /**
     * 获取销方所属主体
     *
     * @param salerTaxNo 销方税号
     */
    public static Long getTaxOrgLongValue(String salerTaxNo) {
        // 0 stands both for "no tax org" and for "lookup failed".
        try {
            QFilter qFilter = new QFilter("unifiedsocialcode", "=", salerTaxNo);
            DynamicObject taxMain = BusinessDataServiceHelper.loadSingle("bastax_taxorg", "org", qFilter.toArray());
            if (taxMain != null) {
                return DynamicObjectUtil.getDynamicObjectLongValue(taxMain.get("org"));
            }
        } catch (Exception ignored) {
        }
        return 0L;
    }

    /**
     * 根据发票上传结果，保存发票数据
     *
     * @param invoiceDynamicObject 解析发票结果
     */
    public static void saveInvoice(DynamicObject invoiceDynamicObject) {
        // Every step through the scan-renew update shares one new transaction. A Throwable from
        // any of them marks the transaction for rollback and is rethrown. Order matters:
        // setRemainRedAmount fills the item remaining amounts and numbers that
        // setBlueInvoiceRemainDiscountAmount reads next. setRemainRedAmount and
        // updateQrRenewInvoice catch their own exceptions, so their failures do not roll back the
        // invoice save.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                // 设置蓝票剩余可红冲金额
                setRemainRedAmount(invoiceDynamicObject);

                //设置蓝票已开折扣金额
                setBlueInvoiceRemainDiscountAmount(invoiceDynamicObject);

                //计算未核销金额、税额
                updateWriteOffAmount(invoiceDynamicObject);

                //设置红票关联其他信息
                setInvoiceNo2Red(invoiceDynamicObject);

                //保存发票
                ImcSaveServiceHelper.save(invoiceDynamicObject);

                //向宽表中保存发票
                WideInvoiceSevice.addInvoiceToWide(invoiceDynamicObject);

                //保存发票入库成功后的回调日志
                String configValue = ImcConfigUtil.getValue(CacheKeyEnum.BDM_PRE_CREATE_CALLBACK_LOG);
                // The callback log is pre-created unless BDM_PRE_CREATE_CALLBACK_LOG is "1".
                if (!"1".equals(configValue)) {
                    preCreateCallBackLog(invoiceDynamicObject);
                }
                // 发票回写日志
                AbstractIssueInvoiceWriteBackHelper.addInvoiceWriteBackLog(invoiceDynamicObject);
                //自动开票：更新策略日志为开票成功状态
                IssuePolicyHelper.updateLogIssueSuccess(invoiceDynamicObject);

                // 更新扫码开票换开记录
                updateQrRenewInvoice(invoiceDynamicObject);
            } catch (Throwable t) {
                // Only marks the rollback; the transaction ends when the try-with-resources closes
                // the handle.
                tx.markRollback();
                throw t;
            }
        }
        try {
            // Runs after the transaction has closed, so the afterissue operation sees the
            // committed invoice. Its failure is only logged and does not undo the save.
            OperationServiceHelper.executeOperate("afterissue", "sim_vatinvoice", new DynamicObject[]{invoiceDynamicObject}, null);
        } catch (Exception e) {
            LOG.error(String.format("执行开票后操作失败，流水号%s", invoiceDynamicObject.getString("orderno")), e);
        }
    }

    private static void updateQrRenewInvoice(DynamicObject invoice) {
        // Only all-electronic invoices touch the scan renew record. A negative amount stores this
        // number as the red invoice on the record whose oldinvoiceno equals the original number.
        // Otherwise the record whose blueorderno equals this order number gets the new number and
        // status "0". A missing record is skipped, and errors are only logged.
        try {
            if (!InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
                return;
            }
            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                DynamicObject record = BusinessDataServiceHelper.loadSingle("sim_scan_renew_record", "redinvoiceno",
                        new QFilter("oldinvoiceno", "=", invoice.getString("originalinvoiceno")).toArray());
                if (record == null) {
                    return;
                }
                record.set("redinvoiceno", invoice.getString("invoiceno"));
                ImcSaveServiceHelper.update(record);
            } else {
                DynamicObject record = BusinessDataServiceHelper.loadSingle("sim_scan_renew_record", String.join(",", "newinvoiceno", "status"),
                        new QFilter("blueorderno", "=", invoice.getString("orderno")).toArray());
                if (record == null) {
                    return;
                }
                record.set("newinvoiceno", invoice.getString("invoiceno"));
                record.set("status", "0");
                ImcSaveServiceHelper.update(record);
            }
        } catch (Exception e) {
            LOG.error("更新扫码开票换开记录失败，发票号码:" + invoice.getString("invoiceno"), e);
        }
    }

    /**
     * 计算未核销金额、税额
     *
     * @param invoice 发票
     */
    public static void updateWriteOffAmount(DynamicObject invoice) {
        // For each item, the amount and tax not yet written off are amount minus writeoffamt and
        // tax minus writeofftax, with a null write-off counted as 0. For example, amount 100 with
        // writeoffamt 30 gives 70. Discount rows are computed the same way as other rows.
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        for (int i = 0; i < items.size(); i++) {
            DynamicObject item = (DynamicObject) items.get(i);
            BigDecimal amount = item.getBigDecimal("amount");
            BigDecimal tax = item.getBigDecimal("tax");
            BigDecimal writeOffAmount = item.getBigDecimal("writeoffamt");
            writeOffAmount = writeOffAmount == null ? BigDecimal.ZERO : writeOffAmount;
            BigDecimal writeOffTax = item.getBigDecimal("writeofftax");
            writeOffTax = writeOffTax == null ? BigDecimal.ZERO : writeOffTax;
            item.set("nowriteoffamt", amount.subtract(writeOffAmount));
            item.set("nowriteofftax", tax.subtract(writeOffTax));
        }
    }

    /**
     * 设置蓝票已开折扣金额
     *
     * @param invoice 发票
     */
    private static void setBlueInvoiceRemainDiscountAmount(DynamicObject invoice) {
        // 只处理正常状态的蓝票
        if (!"0".equals(invoice.getString("invoicestatus"))) {
            // Only blue invoices with invoicestatus "0" get discount fields. Red issue types and
            // other statuses are left untouched.
            return;
        }
        String issueType = invoice.getString("issuetype");
        if (IssueType.RED_INVOICE.getTypeCode().equals(issueType)) {
            return;
        }
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        // Read once per invoice. Buyer types that isFromIssue excludes take the price-check rule
        // below for normal rows.
        boolean isFromIssue = isFromIssue(invoice);
        // The rate comes from config, held to the range 0..1 by getDiscountRate.
        BigDecimal discountRate = getDiscountRate();
        // isAllEle is passed to PriceHelper.calcPriceOrNum for every recomputed price below.
        boolean isAllEle = InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) || "1".equals(invoice.getString("iselepaper"));
        for (int i = 0; i < items.size(); i++) {
            DynamicObject item = (DynamicObject) items.get(i);
            BigDecimal amount = item.getBigDecimal("amount");
            // 按折扣率计算的初始剩余折扣金额
            BigDecimal totalRemainDiscountAmount = amount.multiply(discountRate).setScale(2, RoundingMode.HALF_UP);
            // The remaining red amount and number were set for this invoice by setRemainRedAmount
            // earlier in saveInvoice.
            BigDecimal remainRedAmount = item.getBigDecimal("itemremainredamount");
            BigDecimal remainNum = item.getBigDecimal("itemremainrednum");
            boolean numIsNotZero = !BigDecimalUtil.compareZero(remainNum);
            BigDecimal price = item.getBigDecimal("unitprice");
            String rowType = item.getString("rowtype");
            // For invoices that came from issuing, a discounted row with a remaining number gets a
            // price computed from its remaining amount and number, and a normal row keeps its unit
            // price.
            if (isFromIssue) {
                if ("2".equals(rowType) && numIsNotZero) {
                    //按剩余金额和数量计算单价
                    item.set("redprice", PriceHelper.calcPriceOrNum(remainRedAmount, remainNum, isAllEle));
                } else if ("0".equals(rowType)) {
                    item.set("redprice", item.get("unitprice"));
                }
            } else {
                // Other sources keep the unit price on a normal row when nothing of it has been
                // reversed, and use 0 when the unit price is 0. They also keep the unit price when
                // remaining number times price lands within 0.01 of the remaining amount;
                // otherwise the price is recomputed. Example: price 10, 3 remaining, remaining
                // amount 30 gives a difference of 0 and keeps 10. A remaining amount of 25 gives a
                // difference of 5 and a price recomputed from 25 and 3.
                if ("2".equals(rowType) && numIsNotZero) {
                    item.set("redprice", PriceHelper.calcPriceOrNum(remainRedAmount, remainNum, isAllEle));
                } else if ("0".equals(rowType)) {
                    // 金额未被红冲时沿用蓝字单价
                    if (amount.compareTo(remainRedAmount) == 0) {
                        item.set("redprice", item.get("unitprice"));
                    } else if (BigDecimalUtil.compareZero(price)) {
                        item.set("redprice", BigDecimal.ZERO);
                    } else {
                        BigDecimal differ = remainNum.multiply(price).setScale(2, RoundingMode.HALF_UP).subtract(remainRedAmount).abs();
                        if (differ.compareTo(BigDecimalUtil.POINT_ZERO_ONE) < 0) {
                            item.set("redprice", item.get("unitprice"));
                        } else if (numIsNotZero) {
                            // When the remaining number is 0 nothing is set, and any existing
                            // redprice stays.
                            item.set("redprice", PriceHelper.calcPriceOrNum(remainRedAmount, remainNum, isAllEle));
                        }
                    }
                }
            }

            // A discount row (rowtype "1") adds its own amount to the remaining discount of the
            // row before it and stores its absolute amount as that row's discounted amount. That
            // row got its full remaining discount on the previous pass. Example: a row of 100 at
            // rate 1 gets 100, then a discount row of -10 turns it into 90 with 10 discounted. The
            // discount row itself gets neither field.
            if ("1".equals(rowType)) {
                DynamicObject lastRow = (DynamicObject) items.get(i - 1);
                BigDecimal lastRowRemainDisCountAmount = lastRow.getBigDecimal("remaindiscountamount");
                lastRow.set("remaindiscountamount", lastRowRemainDisCountAmount.add(amount).setScale(2, RoundingMode.HALF_UP));
                lastRow.set("discountedamount", amount.abs());
            } else {
                // Every non-discount row starts from its full discount, amount times rate rounded
                // half-up to 2 places, with 0 discounted.
                item.set("remaindiscountamount", totalRemainDiscountAmount);
                item.set("discountedamount", BigDecimal.ZERO);
            }
        }
    }

    public static BigDecimal getDiscountRate() {
        // Defaults to 1. A configured value is used only when it parses and lies between 0 and 1
        // inclusive. For example, "0.8" gives 0.8, while "1.5", "-0.1" or "abc" give 1.
        BigDecimal discountRate = BigDecimal.ONE;
        String discountRateStr = ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_DISCOUNT_RATE);
        if (StringUtils.isNotEmpty(discountRateStr)) {
            try {
                discountRate = new BigDecimal(discountRateStr);
                if (discountRate.compareTo(BigDecimal.ONE) > 0
                        || BigDecimal.ZERO.compareTo(discountRate) > 0) {
                    discountRate = BigDecimal.ONE;
                }
            } catch (Exception ignored) {
            }
        }
        return discountRate;
    }

    /**
     * 判断是否是通过开票进来的票
     *
     * @param invoice 发票
     * @return 是否从开票进来 是true 否false
     */
    private static boolean isFromIssue(DynamicObject invoice) {
        String buyerType = invoice.getString("buyertype");
        // The configured list replaces the defaults "9" and "10" rather than adding to them, while
        // "8" and "2" are excluded either way. For example, with the setting "11", buyer type 9
        // counts as issued here, 11 does not, and 8 never does.
        String value = ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_NOT_FROM_ISSUE_BUYERTYPE);
        Set<String> buyerTypeSet = new HashSet<>();
        Collections.addAll(buyerTypeSet, new String[]{"9", "10"});
        if (StringUtils.isNotEmpty(value)) {
            try {
                //配置的非开票来源类型
                buyerTypeSet = Arrays.stream(value.split(",")).collect(Collectors.toSet());
            } catch (Exception ignored) {
            }
        }

        return !"8".equals(buyerType) && !"2".equals(buyerType) && !buyerTypeSet.contains(buyerType);
    }

    /**
     * 预先创建开票回调日志
     *
     * @param invoiceDynamicObject 解析发票结果
     */
    private static void preCreateCallBackLog(DynamicObject invoiceDynamicObject) {
        // Creates pending callback log entries inside the save transaction. Nothing is created
        // when no callback is needed, or when the invoice is not an issued-callback case and its
        // file is not yet ready.
        if (!CallbackHelperUtil.isNeedCallBack(invoiceDynamicObject)) {
            return;
        }

        String systemSourceCallbackType = ConfigCacheHelper.getCacheValue("sim_system_source_callback_type");
        if (!CallbackHelperUtil.isIssuedCallBack(invoiceDynamicObject, systemSourceCallbackType) && !"1".equals(invoiceDynamicObject.getString("ofdstatus"))) {
            return;
        }
        String systemSource = invoiceDynamicObject.getString("systemsource");

        // An empty systemsource may be taken from buyer-downloaded red info when
        // INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO is "1". If it is still blank, no log is made.
        if (StringUtils.isBlank(systemSource) && "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO))) {
            systemSource = RelationHelper.getSystemSourceFromBuyerDownloadRedInfo(invoiceDynamicObject);
        }
        if (StringUtils.isBlank(systemSource)) {
            return;
        }
        String businessType = OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode();
        // Sources from AR issue bills get one entry. None is made when the invoice came from a red
        // match bill or when isAllInv does not hold.
        if (CallbackHelperUtil.isFromArIssueBill(systemSource)) {
            InvoiceMatchVo matchVo = RelationHelper.getInvoiceMatchVo(invoiceDynamicObject);
            if (matchVo.isFromRedMatchBill()) {
                return;
            }
            if (!CallbackHelperUtil.isAllInv(invoiceDynamicObject)) {
                return;
            }
            CallBackProcessVo vo = new CallBackProcessVo(invoiceDynamicObject, systemSource, businessType, "应收开票单");
            CallBackLogHelper.addCallbackLog(vo);
            return;
        }

        // A source listed in invsm_callback_config gets one entry and no URL lookup.
        DynamicObject callBackConfig = BusinessDataServiceHelper.loadSingle("invsm_callback_config", "url", new QFilter("business_system_code", "=", systemSource).toArray());
        if (callBackConfig != null) {
            CallBackProcessVo vo = new CallBackProcessVo(invoiceDynamicObject, systemSource, businessType, "EAS推单");
            CallBackLogHelper.addCallbackLog(vo);
            return;
        }

        // "XKQJ" uses a fixed label instead of configured URLs. A null list from
        // getCallBackUrlList creates nothing, and an empty list also creates nothing because the
        // loop doesn't run.
        List<String> urlList = new ArrayList<>(4);
        if ("XKQJ".equals(systemSource)) {
            urlList.add("星空旗舰版");
        } else {
            //按系统来源获取回调地址
            urlList = CallbackHelperUtil.getCallBackUrlList(systemSource);
        }

        if (urlList == null) {
            return;
        }

        for (String callbackUrl : urlList) {
            // For "3std1" sources, the invoice's first relation is attached to the log entry when
            // there is one.
            if (String.valueOf(systemSource).startsWith("3std1")) {
                DynamicObject[] relationObjs = RelationHelper.getRelationByInvoice(invoiceDynamicObject);
                if (relationObjs.length > 0) {
                    SendCallBackHelper.addBillCallBackLog(invoiceDynamicObject, businessType, callbackUrl, null, relationObjs[0]);
                } else {
                    CallBackProcessVo vo = new CallBackProcessVo(invoiceDynamicObject, invoiceDynamicObject.getString("systemsource"), businessType, callbackUrl);
                    CallBackLogHelper.addCallbackLog(vo);
                }
            } else {
                CallBackProcessVo vo = new CallBackProcessVo(invoiceDynamicObject, systemSource, businessType, callbackUrl);
                CallBackLogHelper.addCallbackLog(vo);
            }
        }
    }

    /**
     * 根据不同信息填充红票的信息
     *
     * @param invoice 需要填充的发票
     */
    private static void setInvoiceNo2Red(DynamicObject invoice) {
        // Only red invoices with a negative amount are handled; a zero amount returns here like a
        // blue one.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) >= 0) {
            return;
        }
        String invoiceType = invoice.getString("invoicetype");
        // Paper special red invoices update every sim_red_info row with their infocode, setting
        // the issued code, number, issue time and status "4". Without an infocode nothing is done.
        if (InvoiceUtils.isSpecialInvoice(invoiceType) && !AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))) {
            if (StringUtils.isBlank(invoice.getString("infocode"))) {
                return;
            }
            DynamicObject[] redInfoFromDBArr = BusinessDataServiceHelper.load("sim_red_info",
                    String.join(",", "invoicecode", "invoiceno", "status", "issuetime"), new QFilter("infocode", "=", invoice.get("infocode")).toArray());
            if (redInfoFromDBArr.length == 0) {
                return;
            }
            for (DynamicObject redInfoFromDB : redInfoFromDBArr) {
                redInfoFromDB.set("invoicecode", invoice.get("invoicecode"));
                redInfoFromDB.set("invoiceno", invoice.get("invoiceno"));
                redInfoFromDB.set("status", "4");
                redInfoFromDB.set("issuetime", invoice.get("issuetime"));
            }
            ImcSaveServiceHelper.update(redInfoFromDBArr);
        } else if (InvoiceUtils.isAllEInvoice(invoiceType) || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))) {
            // All-electronic and electronic-paper red invoices close their red confirm bills.
            // Bills are matched by govuuid when present, otherwise by number equal to infocode;
            // with neither, nothing is done.
            if (StringUtils.isBlank(invoice.getString("govuuid")) && StringUtils.isBlank(invoice.getString("infocode"))) {
                return;
            }
            QFilter qFilter;
            if (StringUtils.isNotEmpty(invoice.getString("govuuid"))) {
                qFilter = new QFilter("govuuid", "=", invoice.getString("govuuid"));
            } else {
                qFilter = new QFilter("number", "=", invoice.getString("infocode"));
            }
            DynamicObject[] redConfirmBills = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                    String.join(",", "issuetime", "invoiceno", "issuestatus", "invoicetype", "confirmstatus", "failreason", "remark")
                    , qFilter.toArray());

            if (redConfirmBills.length == 0) {
                return;
            }

            for (DynamicObject redConfirmBill : redConfirmBills) {
                redConfirmBill.set("invoiceno", invoice.get("invoiceno"));
                redConfirmBill.set("failreason", "");
                redConfirmBill.set("issuestatus", "0");
                redConfirmBill.set("invoicetype", invoice.getString("invoicetype"));

                redConfirmBill.set("issuetime", invoice.get("issuetime"));

                //购方或销方已确认的改为双方已确认
                if (RedConfirmStatusEnum.BUYER_CONFIRM.getBillCode().equals(redConfirmBill.getString("confirmstatus")) ||
                        RedConfirmStatusEnum.SELLER_CONFIRM.getBillCode().equals(redConfirmBill.getString("confirmstatus"))) {
                    // A one-sided confirm status becomes the all-confirmed status; other statuses
                    // stay as they are.
                    redConfirmBill.set("confirmstatus", RedConfirmStatusEnum.ALL_CONFIRM.getBillCode());
                }
                redConfirmBill.set("remark", invoice.getString("remark"));
            }
            SaveServiceHelper.update(redConfirmBills);
        }
    }

    /**
     * 入库解析结果后操作
     *
     * @param invoiceDynamicObject 解析结果
     */
    public static void afterSaveInvoiceOperation(DynamicObject invoiceDynamicObject) {
        LOG.info("afterSaveInvoiceDB_" + invoiceDynamicObject.getString("orderno"));
        // The steps run in order inside one try, so an exception stops the ones after it and is
        // only logged. For example, a failed scan-invoice step skips the retry-entry deletion. The
        // two queued tasks return at once, and their work runs after this method.
        try {
            if (CallbackMcloudUtil.isScanInvoice(invoiceDynamicObject)) {
                CallbackMcloudUtil.dealInvoice2Mcloud(invoiceDynamicObject);
            }

            //异步任务 处理开票业务操作
            asyncBackTask(invoiceDynamicObject);

            //回写源单开票金额，
            writeBack2OriginalAndCallBack(invoiceDynamicObject);

            //清理发票补录失败重新自动开票记录
            DeleteServiceHelper.delete("sim_fail_auto_issue", new QFilter("orderno", "=", invoiceDynamicObject.getString("orderno")).toArray());

            //工单开票回传
            EimInvoiceCallBackHelper.callBackOrder(invoiceDynamicObject);

            //调起RPA下载文件
            RpaInvoiceFileHelper.invokeRpaFileDown(invoiceDynamicObject);
        } catch (Exception e) {
            LOG.error("afterSaveInvoiceOperation_error ", e);
        }
    }

    /**
     * 回写源单开票金额
     */
    private static void writeBack2OriginalAndCallBack(DynamicObject invoiceDynamicObject) {
        // Write-back, RIM sync and callback run in that order on one worker thread, so the
        // callback goes out after the origin bill has the invoice data. Ordinary exceptions are
        // logged and end the task; other Throwables are logged and rethrown to the pool.
        RequestContext context = RequestContext.get();
        ThreadPoolsHelper.issueEndWriteBackThreadPool.execute(() -> {
            try {
                RequestContext.copyAndSet(context);
                //回写源单发票号码到原始单据
                IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoiceDynamicObject);
                //调用rim保存发票
                invokeRimSaveInvoice(invoiceDynamicObject);
                //回调接口或者信息录入平台
                callBackApiOrFI(invoiceDynamicObject);
            } catch (Exception e) {
                LOG.error(String.format("writeBack2OriginalAndCallBack:%s", e.getMessage()), e);
            } catch (Throwable t) {
                LOG.error(String.format("writeBack2OriginalAndCallBack:%s", t.getMessage()), t);
                throw t;
            }
        });

    }

    /**
     * 发票回调
     *
     * @param invoiceDynamicObject 解析发票结果
     */
    public static void callBackApiOrFI(DynamicObject invoiceDynamicObject) {
        // Runs when a callback is needed, or when the source may come from buyer-downloaded red
        // info. The whole invoice is logged as JSON.
        if (CallbackHelperUtil.isNeedCallBack(invoiceDynamicObject) || "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO))) {
            LOG.info(String.format("callBackApiOrFI orderNo:[%s],invoiceNo:[%s]invoiceDynamicObject:%s",
                    invoiceDynamicObject.getString("orderno")
                    , invoiceDynamicObject.getString("invoiceno")
                    , SerializationUtils.toJsonString(invoiceDynamicObject)));

            String systemSource = invoiceDynamicObject.getString("systemsource");
            if (StringUtils.isBlank(systemSource) && "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO))) {
                systemSource = RelationHelper.getSystemSourceFromBuyerDownloadRedInfo(invoiceDynamicObject);
            }

            // A paper volume invoice waits for its PDF when VOLUME_INVOICE_CREATE_PDF is "1" and
            // ofdstatus is not "1"; nothing is sent yet.
            if ("1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF))
                    && !"1".equals(invoiceDynamicObject.getString("ofdstatus"))
                    && InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("invoicetype"))) {
                //卷票需生成pdf且pdf未生成时暂不回调
                return;
            }

            String systemSourceCallbackType = ConfigCacheHelper.getCacheValue("sim_system_source_callback_type");
            // Sent for issued-callback cases or when the file is ready, using the resolved
            // systemsource, which may still be blank.
            if (CallbackHelperUtil.isIssuedCallBack(invoiceDynamicObject, systemSourceCallbackType) || "1".equals(invoiceDynamicObject.getString("ofdstatus"))) {
                CallbackHelperUtil.sendCallbackMessage(invoiceDynamicObject, systemSource, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
            }
        }
    }

    /**
     * 不存在开票回调日志时补发开票回调
     */
    public static void syncInvoiceCallback(DynamicObject invoice) {
        // Sends the issue callback again only when no callback log for this invoice's business id
        // exists in its org, leaving out cancel logs and the two error log types.
        String systemSource = invoice.getString("systemsource");
        if (StringUtils.isBlank(systemSource)) {
            return;
        }
        // When callback logs are cleared, invoices issued earlier than the retention days plus 30
        // are skipped. For example, an unset or unparsable save_day keeps 60, so only invoices
        // from the last 90 days are checked; save_day 10 gives 40.
        if ("1".equals(ImcConfigUtil.getValue("invsm_callback_log", "clear"))) {
            Date issueTime = invoice.getDate("issuetime");
            if (issueTime == null) {
                return;
            }
            int day = 60;
            try {
                day = Integer.parseInt(ImcConfigUtil.getValue("api_log", "save_day"));
            } catch (Exception ignore) {
            }
            // 在日志保存天数基础上多留30天
            if (issueTime.before(DateUtils.addDay(new Date(), -day - 30))) {
                return;
            }
        }
        QFilter qFilter = new QFilter("business_type", "!=", OpenApiCallbackInterfaceCodeEnum.INVOICE_CANCEL.getCode())
                .and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")))
                .and("callbacktype", "not in", new String[]{CallBackLogTypeEnum.invoiceError.getValue(), CallBackLogTypeEnum.billError.getValue()});
        // The business id to look for depends on the source. It is the AR bill id from the
        // financial relation, the first relation's source bill id for "3std1" sources, or
        // otherwise the invoice's own pk. A missing relation ends the check.
        if (CallbackHelperUtil.isFromArIssueBill(systemSource)) {
            DynamicObject fiBillRelation = CallBackLogHelper.getFiBillRelation(invoice);
            if (fiBillRelation == null) {
                return;
            }
            qFilter.and("business_fid", "=", fiBillRelation.getLong("sbillid"));
        } else if (systemSource.startsWith("3std1")) {
            DynamicObject[] relationObjs = RelationHelper.getRelationByInvoice(invoice);
            if (relationObjs == null || relationObjs.length == 0) {
                return;
            }
            qFilter.and("business_fid", "=", relationObjs[0].getLong("sbillid"));
        } else {
            qFilter.and("business_fid", "=", invoice.getPkValue());
        }

        // callBackApiOrFI still applies its own conditions, so a missing log does not always lead
        // to a send.
        if (!QueryServiceHelper.exists("invsm_callback_log", qFilter.toArray())) {
            callBackApiOrFI(invoice);
        }
    }


    /**
     * 发票入库异步信息处理
     *
     * @param invoiceDynamicObject 解析发票结果
     */
    private static void asyncBackTask(DynamicObject invoiceDynamicObject) {

        RequestContext context = RequestContext.get();
        // Runs after-save work on a pool thread under a copy of the caller's request context. Any
        // Throwable is caught and logged, and it skips the remaining steps.
        ThreadPoolsHelper.issueEndAsyncThreadPool.execute(() -> {
            RequestContext.copyAndSet(context);
            LOG.info(String.format("发票号码%s开始执行发票入库后操作", invoiceDynamicObject.getString("invoiceno")));
            try {
                // contraststatus "10" is treated as a red match bill, which is saved with
                // pushstatus none and gets no SMS or email, unless MATCH_RED_INV_SEND_MSG is "1".
                boolean isRedMatchBill = "10".equals(invoiceDynamicObject.getString("contraststatus"));
                if ("1".equals(ImcConfigUtil.getValue(CacheKeyEnum.MATCH_RED_INV_SEND_MSG))) {
                    isRedMatchBill = false;
                }
                if (isRedMatchBill) {
                    invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
                    ImcSaveServiceHelper.update(invoiceDynamicObject);
                }
                LOG.info("pushStatus:" + invoiceDynamicObject.get("pushstatus"));
                // Only all-electronic invoices are pushed here, and only when warpPushStatus left
                // them underway.
                if (InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) && PushStatusEnum.underway.getCode().equals(invoiceDynamicObject.get("pushstatus")) && !isRedMatchBill) {
                    DynamicObject pushMailStrategy = BatchPushMailSettingHelper.matchBatchPushMailSetting(invoiceDynamicObject);
                    InvoiceMailTimingHelper.sendSmsOrEmail(invoiceDynamicObject, pushMailStrategy);
                }

                // 更新被重开发票的重开状态
                updateInvalidInvoiceAlreadyIssue(invoiceDynamicObject);

                // 组件发票入库后回传ISMC
                ImcPushInvoiceToIsmcService.componentInvoicePushToISMCRequest(invoiceDynamicObject, true);

                // 发票抬头设置处理
                InvTitleSettingHelper.dealInvTitleBySetting(invoiceDynamicObject);

                // 发票货物信息设置处理
                GoodsInfoEditHelp.dealGoodsInfoBySetting(invoiceDynamicObject);

                // 对账检查
                AccountCheckHelper.accountCheck(invoiceDynamicObject);
            } catch (Throwable e) {
                LOG.error(String.format("发票号码%s执行发票入库后操作失败，失败信息[%s]", invoiceDynamicObject.getString("invoiceno"), e.getMessage()), e);
            }
        });

    }


    /**
     * 设置发票作废审批状态
     *
     * @param invoiceDynamicObject 发票
     */
    private static void updateInvoiceInvalidApproval(DynamicObject invoiceDynamicObject) {
        try {
            // Electronic invoices need no void approval. Others take the status configured for
            // sim_invoice_valid_list and their buyer type. A failure is logged and leaves
            // billstatus unchanged.
            String billStatus;
            if (InvoiceUtils.isEtcInvoice(invoiceDynamicObject.getString("invoicetype"))) {
                billStatus = BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
            } else {
                billStatus = BillHelper.getBillStatusByTableName("sim_invoice_valid_list", invoiceDynamicObject.getString("buyertype"));
            }
            invoiceDynamicObject.set("billstatus", billStatus);
        } catch (Exception e) {
            LOG.error("更新发票作废审批状态", e);
        }
    }

    /**
     * 更新发票数据
     *
     * @param invoiceDynamicObject 解析发票结果
     * @param responseJson         入库结果
     */
    private static void updateInvoiceDB(DynamicObject invoiceDynamicObject, JSONObject responseJson) {

        invoiceDynamicObject.set("invoicestatus", "0");
        invoiceDynamicObject.set("issuestatus", IssueStatusEnum.ok.getCode());
        invoiceDynamicObject.set("checkcode", responseJson.get("checkcode"));
        // createtime is the save time, not the issue time.
        invoiceDynamicObject.set("createtime", new Date());
        String invoiceNo = responseJson.getString("invoiceno");
        String issueType = invoiceDynamicObject.getString("issuetype");
        // 电纸票红冲返回20位发票号码时，转为全电发票类型
        if (IssueType.RED_INVOICE.getTypeCode().equals(issueType) && String.valueOf(invoiceNo).length() == 20 && AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))) {
            // Only red electronic-paper invoices whose returned number has 20 characters are
            // retyped. Paper normal becomes all-electronic normal, paper special becomes
            // all-electronic special, and iselepaper is cleared to "0". A null number becomes the
            // text "null" through String.valueOf, which has 4 characters and never matches.
            String invoiceType = invoiceDynamicObject.getString("invoicetype");
            if (InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode().equals(invoiceType)) {
                // 纸票普票
                invoiceDynamicObject.set("invoicetype", InvoiceType.ALL_E_NORMAL.getTypeCode());
                invoiceDynamicObject.set("iselepaper", "0");
            }
            if (InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(invoiceType) ) {
                invoiceDynamicObject.set("invoicetype", InvoiceType.ALL_E_SPECIAL.getTypeCode());
                invoiceDynamicObject.set("iselepaper", "0");
            }
        }

        // Decided after the retyping above, so a retyped invoice parses issuetime with the
        // "yyyy-MM-dd HH:mm:ss" pattern. Others go through handleIssueTime, which rejects a blank
        // value.
        if (!InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) && !AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))) {
            invoiceDynamicObject.set("issuetime", handleIssueTime(String.valueOf(responseJson.get("issuetime"))));
        } else {
            //全电
            invoiceDynamicObject.set("issuetime", DateUtils.stringToDate(responseJson.getString("issuetime"), "yyyy-MM-dd HH:mm:ss"));
        }

        // kptime is set only when the entity has that field: the current time for
        // non-all-electronic invoices, the issue time otherwise.
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoiceDynamicObject, "kptime")) {
            if (!InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype")) && !AllEleAuthHelper.isElePaper(invoiceDynamicObject.getString("iselepaper"))) {
                invoiceDynamicObject.set("kptime", new Date());
            } else {
                invoiceDynamicObject.set("kptime", invoiceDynamicObject.get("issuetime"));
            }
        }
        // Replaces the code and number that warpInvoiceDynamicObject cleared.
        invoiceDynamicObject.set("invoicecode", responseJson.get("invoicecode"));
        invoiceDynamicObject.set("invoiceno", responseJson.get("invoiceno"));
        invoiceDynamicObject.set("skm", responseJson.get("skm"));

        //开票来源为0时，更新fileurl与snapshoturl字段
        if ("0".equals(invoiceDynamicObject.getString("issuesource"))) {
            invoiceDynamicObject.set("fileurl", responseJson.get("fileurl"));
            invoiceDynamicObject.set("snapshoturl", responseJson.get("snapshoturl"));
        }
        invoiceDynamicObject.set("result", "");
        //设置推送状态
        warpPushStatus(invoiceDynamicObject);
        // PDF，OFD文件状态
        handleOfdStatus(invoiceDynamicObject);

        //下载标记
        invoiceDynamicObject.set("downloadflag", "0");
        //打印标记
        invoiceDynamicObject.set("printflag", "0");
        //发票重开状态
        invoiceDynamicObject.set("reissuestatus", "0");

        // The purchase-type swap runs after push status and file status are decided and before
        // updateBaseInvoiceType. As a result, updateTaxOrg looks up the tax org with the swapped
        // seller tax number.
        reverseBuyerSellerByPurchase(invoiceDynamicObject);
    }

    /**
     * 机动车发票设置文件状态
     *
     * @param invoice 发票
     */
    private static void handleVehicleOfdStatus(DynamicObject invoice) {
        // Starts from "0" when unset. Types other than all-electronic vehicle and used car are set
        // to "3", and those two types get "1" when they have a fileurl. Otherwise the existing
        // value is kept.
        String ofdStatus = invoice.getString("ofdstatus");
        if (StringUtils.isEmpty(ofdStatus)) {
            invoice.set("ofdstatus", "0");
        }
        // 非全电机动车和二手车票种不生成文件
        if (!InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype"))) {
            invoice.set("ofdstatus", "3");
        }
        // 已经存在pdf时
        if (InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype"))
                && StringUtils.isNotEmpty(invoice.getString("fileurl"))) {
            invoice.set("ofdstatus", "1");
        }
    }

    /**
     * 根据发票类型设置文件状态
     *
     * @param invoiceDynamicObject 发票
     */
    private static void handleOfdStatus(DynamicObject invoiceDynamicObject) {
        // The rules apply in order, and later ones win. An unset status becomes "0". Paper
        // electronic-paper invoices get "3". A paper invoice with an http fileurl gets "1", and
        // any other paper invoice gets "3" unless the cached paperNeedPdf is "1". An
        // all-electronic invoice with any fileurl gets "1", and a paper volume invoice ends at "0"
        // whenever VOLUME_INVOICE_CREATE_PDF is "1".
        String ofdStatus = invoiceDynamicObject.getString("ofdstatus");
        if (StringUtils.isEmpty(ofdStatus)) {
            invoiceDynamicObject.set("ofdstatus", "0");
        }
        // 纸票如果pdf文件存在，则状态为1已存在
        if (InvoiceUtils.isPaperInvoice(invoiceDynamicObject.getString("invoicetype"))) {
            if ("1".equals(invoiceDynamicObject.getString("iselepaper"))) {
                invoiceDynamicObject.set("ofdstatus", "3");
            } else if (InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("invoicetype"))
                    && "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF))) {
                //纸票卷票，是否要系统生成pdf
                invoiceDynamicObject.set("ofdstatus", "0");
            } else {
                String fileUrl = invoiceDynamicObject.getString("fileurl");
                if (StringUtils.isNotEmpty(fileUrl) && fileUrl.startsWith("http")) {
                    invoiceDynamicObject.set("ofdstatus", "1");
                }
                //默认根据税控云
                else if (!"1".equals(CacheHelper.get("paperNeedPdf"))) {
                    // The cache is filled by fillPreFileUrl or fetchPdfNeedCreateFromISMC, and a
                    // blank or expired entry counts as not "1". For example, a paper normal
                    // invoice with no fileurl and a cached "1" keeps its earlier ofdstatus.
                    invoiceDynamicObject.set("ofdstatus", "3");
                }
            }
        }
        //如果发票类型属于全电且fileurl存在，则状态为1已存在
        if (InvoiceUtils.isAllEInvoice(invoiceDynamicObject.getString("invoicetype"))
                && StringUtils.isNotEmpty(invoiceDynamicObject.getString("fileurl"))) {
            invoiceDynamicObject.set("ofdstatus", "1");
        }

        //纸票卷票，是否要系统生成pdf
        boolean isVolumnCreatePdf = "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF))
                && InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoiceDynamicObject.getString("invoicetype"));
        // Applied after the all-electronic rule, so the volume setting has the last word.
        if (isVolumnCreatePdf) {
            invoiceDynamicObject.set("ofdstatus", "0");
        }
    }

    /**
     * 处理发票上传解析数据，转换成开票日期
     *
     * @param issueTimeStr 解析的开票日期
     * @return 转换后的date
     */
    public static Date handleIssueTime(String issueTimeStr) {
        // A blank string is rejected with a business exception; any other text is left to
        // DateUtils.handleDate to parse.
        if (StringUtils.isBlank(issueTimeStr)) {
            throw new KDBizException(ResManager.loadKDString("开票日期为空", "IssueInvoiceService_3", "imc-sim-common", new Object[0]));
        }
        return DateUtils.handleDate(issueTimeStr);
    }

    /**
     * 收购类发票购买方销方互换
     *
     * @param waitInvoice 待开票发票
     */
    public static void reverseBuyerSellerByPurchase(DynamicObject waitInvoice) {
        // For purchase-type invoices, name, tax number, address and bank are exchanged between
        // buyer and seller, using saved buyer values. Calling it twice restores the original
        // parties. Email and phone are not swapped.
        if (InvoiceSpecialType.isPurchaseType(waitInvoice.getString("specialtype"))) {
            String buyerTaxNo = waitInvoice.getString("buyertaxno");
            String buyerName = waitInvoice.getString("buyername");
            String buyerAddr = waitInvoice.getString("buyeraddr");
            String buyerBank = waitInvoice.getString("buyerbank");
            waitInvoice.set("buyername", waitInvoice.get("salername"));
            waitInvoice.set("buyertaxno", waitInvoice.get("salertaxno"));
            waitInvoice.set("buyeraddr", waitInvoice.get("saleraddr"));
            waitInvoice.set("buyerbank", waitInvoice.get("salerbank"));
            waitInvoice.set("salername", buyerName);
            waitInvoice.set("salertaxno", buyerTaxNo);
            waitInvoice.set("saleraddr", buyerAddr);
            waitInvoice.set("salerbank", buyerBank);
        }
    }

    /**
     * 设置机动车发票推送状态
     *
     * @param invoiceDynamicObject 解析结果
     */
    public static void warpVehiclePushStatus(DynamicObject invoiceDynamicObject) {
        // Push status is none unless the invoice is an all-electronic vehicle or used-car invoice
        // whose file exists, whose ofdstatus is "1" and whose fileurl starts with http, and unless
        // the not_upload_s3 setting is "notUploadS3". It relies on handleVehicleOfdStatus having
        // run first, as in fillData.
        String invoiceType = invoiceDynamicObject.getString("invoicetype");
        String invoiceNo = invoiceDynamicObject.getString("invoiceno");
        //不是机动车类
        if (!InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoiceType)) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        //文件是否存在
        if (!InvoiceCallBackServiceImpl.checkFileExists(invoiceDynamicObject.getDate("issuetime"), invoiceNo)) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        //pdf文件状态是否存在
        if (!"1".equals(invoiceDynamicObject.getString("ofdstatus"))) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        //pdf文件地址是否存在
        String fileUrl = invoiceDynamicObject.getString("fileurl");
        if (StringUtils.isBlank(fileUrl) || !fileUrl.startsWith("http")) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        String notUploadS3 = ImcConfigUtil.getValue("invoicefile_config", "not_upload_s3");
        if ("notUploadS3".equals(notUploadS3)) {
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s",
                    1, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        // 企业是否已获取短信授权
        boolean sendMsgAuth = MsgSendAuthHelper.msgSendAuthByOrgId(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid")));

        // 短信/邮件
        String email = invoiceDynamicObject.getString("buyeremail");
        // Vehicle invoices use recipientphone, not buyerphone.
        String phone = invoiceDynamicObject.getString("recipientphone");
        // issuetype must be numeric text; anything else makes parseInt throw.
        int issueType = Integer.parseInt(invoiceDynamicObject.getString("issuetype"));
        // 判断是否为红字发票并判断是否开启红字发票发送短信
        if (IssueTypeEnum.red.getValue() == issueType) {
            // A red invoice becomes underway only when RED_PUSH_SMS is "1" and there is an email
            // or an authorized phone. Otherwise pushstatus keeps its earlier value instead of
            // being set to none. && binds tighter than ||, so an email alone is enough.
            if ("1".equals(ImcConfigUtil.getValue(CacheKeyEnum.RED_PUSH_SMS))
                    && (StringUtils.isNotEmpty(phone) && sendMsgAuth || StringUtils.isNotEmpty(email))) {
                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
            }
            return;
        }

        // Blue invoices are pushed when there is an email, or a phone plus SMS authorization; a
        // phone without authorization gives none.
        if ((StringUtils.isNotEmpty(email) || (StringUtils.isNotEmpty(phone) && sendMsgAuth))) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
        } else {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
        }
    }

    /**
     * 设置发票推送状态
     *
     * @param invoiceDynamicObject 解析结果
     */
    public static void warpPushStatus(DynamicObject invoiceDynamicObject) {
        // Each exit logs a PushStatusPlace number from 0 to 7 that names the deciding branch.
        // Non-electronic invoices get none. The exception is a volume invoice that will get a PDF
        // and has a buyer email or phone, which gets underway.
        String invoiceType = invoiceDynamicObject.getString("invoicetype");
        String invoiceNo = invoiceDynamicObject.getString("invoiceno");
        //不是电子类
        if (!InvoiceUtils.isEtcInvoice(invoiceType)) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());

            //卷票生成pdf时，有收票人邮箱或者手机号需要推送
            boolean isContainsBuyerReceiveInfo = StringUtils.isNotEmpty(invoiceDynamicObject.getString("buyeremail"))
                    || StringUtils.isNotEmpty(invoiceDynamicObject.getString("buyerphone"));

            if (InvoiceUtils.isVolumeInvCreatePdf(invoiceDynamicObject) && isContainsBuyerReceiveInfo) {
                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
            }

            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s",
                    0, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            return;
        }

        // The not_upload_s3 setting turns pushing off for every electronic invoice.
        String notUploadS3 = ImcConfigUtil.getValue("invoicefile_config", "not_upload_s3");
        if ("notUploadS3".equals(notUploadS3)) {
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s",
                    1, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }
        int issueType = Integer.parseInt(invoiceDynamicObject.getString("issuetype"));
        // 判断是否为红字发票并判断是否开启红字发票发送短信
        if (IssueTypeEnum.red.getValue() == issueType && !"4".equals(invoiceDynamicObject.getString("buyertype"))) {
            // Red invoices whose buyer type is not "4" are not pushed unless RED_PUSH_SMS is "1".
            // In that case they are set underway without checking for an email or phone. Those not
            // issued against a red confirm bill first take the blue invoice's email and phone. Red
            // invoices with buyer type "4" fall through to the blue rules below.
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            if ("1".equals(ImcConfigUtil.getValue(CacheKeyEnum.RED_PUSH_SMS))) {
                QFilter qFilter = InvoiceQueryUtil.getInvoiceByCodeAndNo(invoiceDynamicObject.getString("originalinvoicecode")
                        , invoiceDynamicObject.getString("originalinvoiceno"));
                DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id,buyeremail,buyerphone", qFilter.toArray());

                // 非红字确认单发票沿用蓝票的收票邮箱和手机号
                if (blueInvoice != null && !InvoiceUtils.isRedConfirmInvoice(invoiceDynamicObject.getString("issuetype"), invoiceDynamicObject.getString("invoicetype"))) {
                    invoiceDynamicObject.set("buyeremail", blueInvoice.getString("buyeremail"));
                    invoiceDynamicObject.set("buyerphone", blueInvoice.getString("buyerphone"));
                }

                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());

            }
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s",
                    2, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            return;
        }

        String email = invoiceDynamicObject.getString("buyeremail");
        String phone = invoiceDynamicObject.getString("buyerphone");
        // With neither an email nor a phone, nothing is pushed.
        if (StringUtils.isEmpty(email) && StringUtils.isEmpty(phone)) {
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s",
                    3, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            return;
        }
        String fileUrl = invoiceDynamicObject.getString("fileurl");
        //全电文件地址不是http地址时不推送
        if (InvoiceUtils.isAllEInvoice(invoiceType)
                && StringUtils.isNotEmpty(fileUrl)
                && !fileUrl.startsWith("http")) {
            // A non-http fileurl on an all-electronic invoice blocks pushing. An empty one does
            // not, and is handled below.
            LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s",
                    4, invoiceNo, invoiceDynamicObject.get("pushstatus")));
            invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
            return;
        }

        // 企业是否已获取短信授权
        boolean sendMsgAuth = MsgSendAuthHelper.msgSendAuthByOrgId(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid")));
        // Non-all-electronic invoices go underway at once. All-electronic ones do so only when a
        // mock invoice is configured for the seller or a fileurl already exists. Example: an
        // all-electronic blue invoice with an email, no fileurl and no mock setting ends at place
        // 7 with none, so asyncBackTask sends nothing.
        if (StringUtils.isNotEmpty(email) || (StringUtils.isNotEmpty(phone) && sendMsgAuth)) {
            //非全电票无需等待pdf生成，直接推送
            if (!InvoiceUtils.isAllEInvoice(invoiceType)) {
                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
                LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s",
                        5, invoiceNo, invoiceDynamicObject.get("pushstatus")));
                return;
            }
            //已配置模拟发票或已有文件地址时直接推送
            boolean isAllEleMockInvoice = StringUtils.isNotEmpty(ImcConfigUtil.getValue("all_ele_mock_invoice", invoiceDynamicObject.getString("salertaxno")));
            if (isAllEleMockInvoice || StringUtils.isNotEmpty(fileUrl)) {
                invoiceDynamicObject.set("pushstatus", PushStatusEnum.underway.getCode());
                LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s",
                        6, invoiceNo, invoiceDynamicObject.get("pushstatus")));
                return;
            }
        }
        // Also reached when there is only a phone and the org has no SMS authorization.
        invoiceDynamicObject.set("pushstatus", PushStatusEnum.none.getCode());
        LOG.info(String.format("PushStatusPlace:%s,invoiceNo:%s,pushStatus:%s",
                7, invoiceNo, invoiceDynamicObject.get("pushstatus")));
    }

    /**
     * 根据发票代码填入发票联次
     *
     * @param invoiceDynamicObject 解析结果
     */
    private static void setPaperInvoiceSheet(DynamicObject invoiceDynamicObject, JSONObject json) {
        //非纸质发票，不设置
        String desc = "-1";
        // Non-paper invoices get "-1". Paper invoices take the sheet description implied by the
        // returned invoice code. When that is blank, paper normal defaults to the two-sheet value,
        // paper special to the three-sheet value, and other paper types to "-1".
        String invoiceType = String.valueOf(invoiceDynamicObject.get("invoicetype"));
        if (InvoiceUtils.isPaperInvoice(invoiceType)) {
            desc = InvoiceUtils.getInvoiceFormsType(String.valueOf(json.get("invoicecode"))).getDesc();
            if (StringUtils.isBlank(desc)) {
                //按发票类型取默认联次
                if (InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode().equals(invoiceType)) {
                    // 普票
                    desc = InvoiceFormsEnum.TWOFORMS.getDesc();
                } else if (InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(invoiceType)) {
                    // 专票
                    desc = InvoiceFormsEnum.THREEFORMS.getDesc();
                } else {
                    desc = "-1";
                }
            }
        }
        invoiceDynamicObject.set("invoicecopy", desc);
    }

    /**
     * 更新被重开发票的重开状态
     *
     * @param invoiceObj 发票
     */
    private static void updateInvalidInvoiceAlreadyIssue(DynamicObject invoiceObj) {
        String buyerType = invoiceObj.getString("buyertype");
        // Only buyer type "5" is handled: the invoice whose reorderno equals this order number
        // gets reissuestatus "1". It runs in asyncBackTask, whose catch logs any failure.
        if ("5".equals(buyerType)) {
            String orderNo = invoiceObj.getString("orderno");
            QFilter qFilter = new QFilter("reorderno", "=", orderNo);
            DynamicObject originInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id,reissuestatus", qFilter.toArray());
            originInvoice.set("reissuestatus", "1");
            ImcSaveServiceHelper.save(originInvoice);
        }
    }

    /**
     * 设置蓝票剩余可红冲金额
     *
     * @param dynamicObject 发票
     */
    public static void setRemainRedAmount(DynamicObject dynamicObject) {
        try {
            // A positive amount after rounding to 2 places counts as blue and gets its own
            // remaining amounts; zero and negative amounts are treated as red. For a red invoice,
            // its own remaining fields are zeroed and the blue invoice it reverses is rewritten.
            // Every exception is caught and logged, so a failure does not stop saveInvoice.
            BigDecimal invoiceAmount = dynamicObject.getBigDecimal("invoiceamount").setScale(2, BigDecimal.ROUND_HALF_UP);
            if (invoiceAmount.compareTo(BigDecimal.ZERO) > 0) {
                setBlueInvoiceRemainRedAmount(dynamicObject);
                return;
            }

            // 红票自身剩余可红冲金额置零
            setRedInvoiceZero(dynamicObject);

            //找到原发票
            String originalInvoiceCode = dynamicObject.getString("originalinvoicecode");
            String originalInvoiceNo = dynamicObject.getString("originalinvoiceno");

            // Without an original number, the blue invoice is found through the red confirm bill.
            // If no blue invoice is found, nothing more is done.
            DynamicObject originalInvoice = getOriInvoice(dynamicObject, originalInvoiceCode, originalInvoiceNo);
            if (originalInvoice == null) {
                return;
            }

            // Clears the blue invoice's occupation flag.
            originalInvoice.set("occupystatus", "0"); // 恢复发票占用状态
            // The red amount is negative, so adding it lowers what is left, with a floor of 0. For
            // example, 100 remaining and a red invoice of -30 give 70, and -120 gives 0. Tax works
            // the same way, using the red totaltax rounded to 2 places.
            BigDecimal remainRedAmount = originalInvoice.getBigDecimal("remainredamount").add(invoiceAmount);
            BigDecimal canRedTaxAmount = originalInvoice.getBigDecimal("canredtaxamount").add(dynamicObject.getBigDecimal("totaltax").setScale(2, BigDecimal.ROUND_HALF_UP));
            originalInvoice.set("remainredamount", remainRedAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : remainRedAmount);
            originalInvoice.set("canredtaxamount", canRedTaxAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : canRedTaxAmount);
            DynamicObjectCollection oriInvoiceItems = originalInvoice.getDynamicObjectCollection("items");

            // 更新明细
            DynamicObject copyRedInvoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
            // The matching below reads a copy of the red invoice's items. The
            // originalinvoiceitemid back-fill further down writes to the real items.
            DynamicObjectUtil.copyDynamicObject(dynamicObject, copyRedInvoice);
            DynamicObjectCollection copyRedInvoiceItems = copyRedInvoice.getDynamicObjectCollection("items");

            //蓝票明细序号与明细id对应关系
            Map<Long, Long> blueItemSeqBlueItemPkMap = new HashMap<>();
            // seq可能从0或1开始，统一按从1开始
            long firstSeq = oriInvoiceItems.get(0).getLong("seq");
            // Blue seqs are shifted to start at 1: seqs 0, 1, 2 become keys 1, 2, 3, while 1, 2, 3
            // stay unchanged.
            int seqAddNum = firstSeq == 0 ? 1 : 0;
            for (DynamicObject oriInvoiceItem : oriInvoiceItems) {
                blueItemSeqBlueItemPkMap.put(oriInvoiceItem.getLong("seq") + seqAddNum, oriInvoiceItem.getLong("id"));
            }

            //按原蓝票明细id归集红票明细
            Map<Long, DynamicObject> map = new HashMap<>();
            // Non-empty only for all-electronic red invoices whose first item lacks a blue item id
            // and whose red confirm bill is found. It maps the bill's originseq to a copy of its
            // item.
            Map<Long, DynamicObject> seqItemMap = getOriginalSeqMap(dynamicObject, copyRedInvoiceItems, blueItemSeqBlueItemPkMap);

            for (DynamicObject item : copyRedInvoiceItems) {
                long originalInvoiceItemId = item.getLong("originalinvoiceitemid");
                if (originalInvoiceItemId == 0) {
                    continue;
                }
                // Red items without a blue item id are skipped. When several point at the same
                // blue item, only the first is used.
                map.putIfAbsent(originalInvoiceItemId, item);
            }


            for (DynamicObject oriInvoiceItem : oriInvoiceItems) {
                // 红票明细未关联蓝票明细id时按序号匹配
                DynamicObject redItem = map.get(oriInvoiceItem.getLong("id"));
                // Matching by sequence replaces matching by id only when no red item carried a
                // blue item id at all.
                if (map.size() == 0 && seqItemMap.size() != 0) {
                    redItem = seqItemMap.get(oriInvoiceItem.getLong("seq") + seqAddNum);
                }
                if (redItem != null) {
                    // Remaining amount and tax take the red item's negative amount and tax. The
                    // remaining number starts from the blue number when it was never set, then
                    // adds the red number, and each result has a floor of 0. Example: a blue item
                    // of 50 for 5 units and a red item of -20 for -2 units leave 30 and 3.
                    BigDecimal itemRemainRedAmount = oriInvoiceItem.getBigDecimal("itemremainredamount").add(redItem.getBigDecimal("amount"));
                    BigDecimal itemRemainRedTax = oriInvoiceItem.getBigDecimal("itemremainredtax").add(redItem.getBigDecimal("tax"));

                    // 更新原数据数量
                    BigDecimal redNum = redItem.getBigDecimal("num");
                    BigDecimal oriNum = oriInvoiceItem.getBigDecimal("num");
                    BigDecimal itemRemainRedNum = oriInvoiceItem.getBigDecimal("itemremainrednum");
                    // 剩余可冲红数量为空时取蓝票数量
                    if (MathUtils.isNullOrZero(itemRemainRedNum) && MathUtils.isNotZero(oriNum)) {
                        itemRemainRedNum = oriNum;
                    }
                    // 红票数量为负数，相加即扣减
                    if (MathUtils.isNotZero(redNum)) {
                        itemRemainRedNum = itemRemainRedNum.add(redNum);
                    }

                    oriInvoiceItem.set("itemremainredamount", itemRemainRedAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : itemRemainRedAmount);
                    oriInvoiceItem.set("itemremainredtax", itemRemainRedTax.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : itemRemainRedTax);
                    oriInvoiceItem.set("itemremainrednum", itemRemainRedNum.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : itemRemainRedNum);
                } else if (MathUtils.isZero(remainRedAmount)) {
                    // 整票剩余可红冲金额为0，则明细全部为0
                    oriInvoiceItem.set("itemremainredamount", BigDecimal.ZERO);
                    oriInvoiceItem.set("itemremainredtax", BigDecimal.ZERO);
                    oriInvoiceItem.set("itemremainrednum", BigDecimal.ZERO);
                }
                // A blue item left with a zero remaining amount also gets a zero remaining number.
                // Unmatched items are zeroed only when the whole invoice has nothing left.
                if (BigDecimalUtil.compareZero(oriInvoiceItem.getBigDecimal("itemremainredamount"))) {
                    // 数量也需要为0
                    oriInvoiceItem.set("itemremainrednum", BigDecimal.ZERO);
                }
            }

            // 按原明细序号补全红票明细的原蓝票明细id
            DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("items");
            // Red items that name an originseq but no blue item id get it from the shifted seq
            // map, so originseq is read as 1-based. Unknown seqs leave the item as it is.
            for (DynamicObject item : items) {
                long originalSeq = item.getLong("originseq");
                long origianlItemPk = item.getLong("originalinvoiceitemid");
                Long blueItemPk = blueItemSeqBlueItemPkMap.get(originalSeq);
                if (0 != originalSeq && 0 == origianlItemPk && blueItemPk != null && 0 != blueItemPk) {
                    item.set("originalinvoiceitemid", blueItemPk);
                }
            }

            // 发票状态
            if (BigDecimalUtil.compareZero(remainRedAmount)) {
                // invoicestatus becomes "3" when nothing remains to reverse and "2" otherwise. The
                // same value is written to each non-deleted origin bill linked to the blue
                // invoice.
                originalInvoice.set("invoicestatus", "3");
                // 回写原始单据状态
                partRedWriteBackOriginalBill(originalInvoice.getPkValue(), "3");
            } else {
                originalInvoice.set("invoicestatus", "2");
                // 回写原始单据状态
                partRedWriteBackOriginalBill(originalInvoice.getPkValue(), "2");
            }

            //设置蓝票已开折扣金额
            updateBlueInvoiceRemainDiscountAmount(dynamicObject, originalInvoice);

            // The discount update just before this reads the item remaining amounts and numbers
            // set in the loop, so it has to stay after the loop. This call saves the blue invoice
            // with both.
            SaveServiceHelper.update(originalInvoice);

            //向宽表中保存蓝票
            WideInvoiceSevice.addInvoiceToWide(originalInvoice);

        } catch (Exception e) {
            LOG.error("写入剩余可红冲金额失败", e);
        }
    }

    /**
     * 红冲后回写蓝票关联的原始单据发票状态
     *
     * @param invoiceId      蓝票id
     * @param invoiceStatus  蓝票发票状态
     */
    private static void partRedWriteBackOriginalBill(Object invoiceId, String invoiceStatus) {
        // Collects distinct source bill ids from non-deleted relations whose target is the blue
        // invoice, loads those sim_original_bill rows in one batch and sets their invoicestatus.
        // With no relations, nothing is written.
        DynamicObjectCollection relations = ImcQueryServiceHelper.queryDistinctCollection("sim_bill_inv_relation", "sbillid",
                new QFilter("tbillid", "=", invoiceId).and("isdelete", "!=", "Y"));
        if (relations == null || relations.isEmpty()) {
            return;
        }
        // 汇总关联的原始单据进行批量更新
        DynamicObject[] originalBills = ImcBusinessDataServiceHelper.batchLoad("sim_original_bill", "invoicestatus", "id",
                relations.stream().map(relation -> relation.getLong("sbillid")).distinct().collect(Collectors.toList()));
        for (DynamicObject originalBill : originalBills) {
            originalBill.set("invoicestatus", invoiceStatus);
        }
        ImcSaveServiceHelper.batchUpdate(originalBills);
    }

    /**
     * 计算蓝票剩余折扣金额栏位
     *
     * @param invoice         红票
     * @param originalInvoice 原始蓝票
     */
    private static void updateBlueInvoiceRemainDiscountAmount(DynamicObject invoice, DynamicObject originalInvoice) {
        // Only the first red item is checked for a blue item id. Red items are then grouped by
        // that id, and blue items with no group are left alone.
        DynamicObjectCollection redItems = invoice.getDynamicObjectCollection("items");
        // 红票明细未关联蓝票明细时不处理
        if (redItems.size() == 0 || redItems.get(0).getLong("originalinvoiceitemid") == 0) {
            return;
        }
        BigDecimal discountRate = getDiscountRate();
        String redReason = invoice.getString("redreason");

        Map<Long, List<DynamicObject>> blueItemPkRedItemListMap = new HashMap<>();

        DynamicObjectCollection blueItems = originalInvoice.getDynamicObjectCollection("items");
        for (DynamicObject redItem : redItems) {
            long oriItemId = redItem.getLong("originalinvoiceitemid");
            List<DynamicObject> items = blueItemPkRedItemListMap.get(oriItemId);
            if (null == items) {
                blueItemPkRedItemListMap.put(oriItemId, new ArrayList<>());
                items = blueItemPkRedItemListMap.get(oriItemId);
            }
            items.add(redItem);
        }
        //红冲原因为折扣时扣减剩余折扣金额
        if (InvoiceUtils.isRedReasonDiscount(redReason)) {
            // For a discount red reason, the group's red amounts are summed. With a zero unit
            // price the base is the blue amount plus a following discount row's amount; otherwise
            // it is remaining number times unit price. The base times the rate, minus the amount
            // already discounted and the absolute red amount, gives the remaining discount, capped
            // at the item's remaining amount. Example: price 10, 10 left, rate 1, nothing
            // discounted, red -5 gives 95, under a cap of 100.
            for (int i = 0; i < blueItems.size(); i++) {
                DynamicObject item = (DynamicObject) blueItems.get(i);
                long blueItemPk = item.getLong("id");
                List<DynamicObject> relateItems = blueItemPkRedItemListMap.get(blueItemPk);
                if (null != relateItems) {
                    BigDecimal redAmount = relateItems.stream()
                            .map(o -> o.getBigDecimal("amount"))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal itemRemainNum = item.getBigDecimal("itemremainrednum");
                    BigDecimal itemRemainAmount = item.getBigDecimal("itemremainredamount");
                    BigDecimal discountedAmount = item.getBigDecimal("discountedamount");
                    BigDecimal price = item.getBigDecimal("unitprice");
                    BigDecimal remainDiscountAmount;
                    if (BigDecimalUtil.compareZero(price)) {
                        BigDecimal amount = item.getBigDecimal("amount");
                        if (i + 1 < blueItems.size()) {
                            DynamicObject nextRow = (DynamicObject) blueItems.get(i + 1);
                            if ("1".equals(nextRow.getString("rowtype"))) {
                                amount = nextRow.getBigDecimal("amount").add(amount);
                            }
                        }
                        remainDiscountAmount = amount.multiply(discountRate).subtract(discountedAmount).subtract(redAmount.abs());
                    } else {
                        remainDiscountAmount = itemRemainNum.multiply(item.getBigDecimal("unitprice"))
                                .multiply(discountRate).subtract(discountedAmount).subtract(redAmount.abs()).setScale(2, RoundingMode.HALF_UP);
                    }
                    // 剩余折扣金额不超过明细剩余可红冲金额
                    if (remainDiscountAmount.compareTo(itemRemainAmount) > 0) {
                        remainDiscountAmount = itemRemainAmount;
                    }
                    item.set("remaindiscountamount", remainDiscountAmount);
                    // discountedamount grows by the red amount, so the next red invoice subtracts
                    // it too.
                    item.set("discountedamount", item.getBigDecimal("discountedamount").add(redAmount.abs()));
                    // calcPriceOrNum is called with isAllEle set to true whatever the invoice
                    // type.
                    item.set("redprice", PriceHelper.calcPriceOrNum(itemRemainAmount, itemRemainNum, true));
                }
            }
        } else {
            // Other red reasons recompute the remaining discount from what is left, without
            // subtracting the red amount or growing discountedamount, and apply the same cap.
            for (int i = 0; i < blueItems.size(); i++) {
                DynamicObject item = (DynamicObject) blueItems.get(i);
                long blueItemPk = item.getLong("id");
                List<DynamicObject> relateItems = blueItemPkRedItemListMap.get(blueItemPk);
                if (null != relateItems) {
                    BigDecimal itemRemainNum = item.getBigDecimal("itemremainrednum");
                    BigDecimal price = item.getBigDecimal("unitprice");
                    BigDecimal discountedAmount = item.getBigDecimal("discountedamount");
                    BigDecimal remainDiscountAmount;
                    if (BigDecimalUtil.compareZero(price)) {
                        BigDecimal amount = item.getBigDecimal("amount");
                        if (i + 1 < blueItems.size()) {
                            DynamicObject nextRow = (DynamicObject) blueItems.get(i + 1);
                            if ("1".equals(nextRow.getString("rowtype"))) {
                                amount = nextRow.getBigDecimal("amount").add(amount);
                            }
                        }
                        remainDiscountAmount = amount.multiply(discountRate).subtract(discountedAmount);
                    } else {
                        remainDiscountAmount = itemRemainNum.multiply(price).multiply(discountRate).subtract(discountedAmount).setScale(2, RoundingMode.HALF_UP);
                    }

                    // 剩余折扣金额不超过明细剩余可红冲金额
                    if (remainDiscountAmount.compareTo(item.getBigDecimal("itemremainredamount")) > 0) {
                        remainDiscountAmount = item.getBigDecimal("itemremainredamount");
                    }

                    item.set("remaindiscountamount", remainDiscountAmount);
                }
            }
        }
    }

    /**
     * 全电红票明细未关联蓝票明细id时，按红字确认单原明细序号建立对应关系，并补全确认单明细的原蓝票明细id
     *
     * @return 原明细序号与红字确认单明细的对应关系
     */
    private static Map<Long, DynamicObject> getOriginalSeqMap(DynamicObject dynamicObject, DynamicObjectCollection copyRedInvoiceItems, Map<Long, Long> blueItemSeqBlueItemPkMap) {
        Map<Long, DynamicObject> seqItemMap = new HashMap<>(copyRedInvoiceItems.size());
        if (!InvoiceUtils.isAllEInvoice(dynamicObject.getString("invoicetype")) || copyRedInvoiceItems.size() == 0) {
            return seqItemMap;
        }
        long firstOriginalItemId = copyRedInvoiceItems.get(0).getLong("originalinvoiceitemid");
        if (firstOriginalItemId != 0) {
            return seqItemMap;
        }
        QFilter filter = ImcBaseDataHelper.getRedConfirmFilter(DynamicObjectUtil.getDynamicObjectLongValue(dynamicObject.get("orgid")))
                .and(new QFilter("number", "=", dynamicObject.getString("infocode")));
        // The bill is found by number equal to infocode within the org's red-confirm filter, with
        // every property loaded.
        DynamicObject redConfirm = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill", true), filter.toArray());
        if (redConfirm == null) {
            return seqItemMap;
        }

        DynamicObject copyRedConfirm = BusinessDataServiceHelper.newDynamicObject("sim_red_confirm_bill");
        // The returned map holds items of a copy, so the back-fill below, which changes the loaded
        // bill, leaves them untouched. Where originseq repeats, the first item is kept.
        DynamicObjectUtil.copyDynamicObject(redConfirm, copyRedConfirm);
        DynamicObjectCollection items = copyRedConfirm.getDynamicObjectCollection("items");
        for (DynamicObject item : items) {
            seqItemMap.putIfAbsent(item.getLong("originseq"), item);
        }
        DynamicObjectCollection redConfirmItems = redConfirm.getDynamicObjectCollection("items");
        boolean isOriginalInvoiceItemIdisNull = false;
        for (DynamicObject redConfirmItem : redConfirmItems) {
            long originalSeq = redConfirmItem.getLong("originseq");
            if (redConfirmItem.getLong("originalinvoiceitemid") != 0) {
                continue;
            }
            isOriginalInvoiceItemIdisNull = true;
            // originseq is used directly as a key into the blue map, which has 1-based keys; an
            // unknown seq sets a null id. The bill is saved only when at least one id was absent.
            Long bluePkItem = blueItemSeqBlueItemPkMap.get(originalSeq);
            redConfirmItem.set("originalinvoiceitemid", bluePkItem);
        }
        if (isOriginalInvoiceItemIdisNull) {
            SaveServiceHelper.update(redConfirm);
        }
        return seqItemMap;
    }


    /**
     * 红票剩余可红冲金额、税额、数量置零
     *
     * @param dynamicObject 发票
     */
    private static void setRedInvoiceZero(DynamicObject dynamicObject) {
        // Zeros the red invoice's own remaining amount and tax, and each item's remaining amount,
        // tax and number.
        dynamicObject.set("remainredamount", BigDecimal.ZERO);
        dynamicObject.set("canredtaxamount", BigDecimal.ZERO);

        DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("items");
        for (DynamicObject item : items) {
            item.set("itemremainredamount", BigDecimal.ZERO);
            item.set("itemremainredtax", BigDecimal.ZERO);
            item.set("itemremainrednum", BigDecimal.ZERO);
        }
    }

    /**
     * 设置蓝票剩余可红冲金额，如果传入的发票不是蓝票则不计算
     *
     * @param invoice 非红票
     */
    public static void setBlueInvoiceRemainRedAmount(DynamicObject invoice) {
        // Handles positive amounts only. Status "3" zeros everything. Otherwise the whole
        // remaining amount and tax equal invoiceamount and totaltax, rounded to 2 places.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        String invoiceStatus = invoice.getString("invoicestatus");
        if (kd.bos.dataentity.utils.StringUtils.equals(invoiceStatus, "3")) {
            invoice.set("remainredamount", BigDecimal.ZERO);
            invoice.set("canredtaxamount", BigDecimal.ZERO);
        } else {
            invoice.set("remainredamount", invoice.getBigDecimal("invoiceamount").setScale(2, BigDecimal.ROUND_HALF_UP));
            invoice.set("canredtaxamount", invoice.getBigDecimal("totaltax").setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        // 修正折扣行前一行的行类型
        DynamicObjectCollection items = updateErrorRowType(invoice);
        // Row types are adjusted first, so each row before a discount row is type "2". Normal rows
        // start with their own amount, tax and number. A type "2" row adds the next row's amount
        // and tax but keeps its own number. Discount rows get nothing here. Example: a type "2"
        // row of 100 with tax 13, followed by a discount row of -10 and -1.3, gives 90 and 11.7.
        for (int i = 0; i < items.size(); i++) {
            DynamicObject item = (DynamicObject) items.get(i);
            if (kd.bos.dataentity.utils.StringUtils.equals(invoiceStatus, "3")) {
                item.set("itemremainredamount", BigDecimal.ZERO);
                item.set("itemremainredtax", BigDecimal.ZERO);
                item.set("itemremainrednum", BigDecimal.ZERO);
            } else if ("0".equals(item.getString("rowtype"))) {
                item.set("itemremainredamount", item.getBigDecimal("amount"));
                item.set("itemremainredtax", item.getBigDecimal("tax"));
                item.set("itemremainrednum", item.getBigDecimal("num"));
            } else if ("2".equals(item.getString("rowtype"))) {
                //被折扣行合并下一行折扣行的金额、税额
                DynamicObject discountItem = (DynamicObject) items.get(i + 1);
                item.set("itemremainredamount", item.getBigDecimal("amount").add(discountItem.getBigDecimal("amount")));
                item.set("itemremainredtax", item.getBigDecimal("tax").add(discountItem.getBigDecimal("tax")));
                item.set("itemremainrednum", item.getBigDecimal("num"));
            }
        }
    }

    /**
     * 将折扣行的上一行行类型修正为被折扣行
     *
     * @param invoice 发票
     * @return 发票明细
     */
    private static DynamicObjectCollection updateErrorRowType(DynamicObject invoice) {
        // Marks the row before each rowtype "1" as "2", changing the invoice's items in place. An
        // exception ends the loop silently, and the items are returned as processed so far.
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        try {
            for (int i = 0; i < items.size(); i++) {
                DynamicObject item = (DynamicObject) items.get(i);
                if ("1".equals(item.getString("rowtype"))) {
                    DynamicObject lastRow = (DynamicObject) items.get(i - 1);
                    lastRow.set("rowtype", "2");
                }
            }
        } catch (Exception ignored) {
        }
        return items;
    }

    /**
     * 查找原始蓝票（根据蓝票发票代码和发票号码，或者根据红字编号找红字确认单，再根据其中的蓝票发票代码/号码查找蓝票）
     *
     * @param dynamicObject        发票
     * @param originalInvoiceCode  发票代码
     * @param originalInvoiceNo    发票号码
     */
    private static DynamicObject getOriInvoice(DynamicObject dynamicObject, String originalInvoiceCode, String originalInvoiceNo) {
        DynamicObject originalInvoice = null;
        // With an original number, the blue invoice is loaded by code and number even if the code
        // is empty. Without one, only all-electronic and electronic-paper invoices look up the red
        // confirm bill for their infocode in the org, and use its original code and number when
        // the first bill has a number. Otherwise the result is null.
        if (StringUtils.isNotEmpty(originalInvoiceNo)) {
            return loadOriInvoice(dynamicObject, originalInvoiceCode, originalInvoiceNo);
        }

        if (InvoiceUtils.isAllEInvoice(dynamicObject.getString("invoicetype"))
                || AllEleAuthHelper.isElePaper(dynamicObject.getString("iselepaper"))) {
            // 如果没有蓝票发票号码，根据红字编号找到红字确认单，再根据蓝票发票号码找到蓝票
            QFilter filter = RedConfirmHelper.getFilter(dynamicObject.getString("infocode"), DynamicObjectUtil.getDynamicObjectLongValue(dynamicObject.getDynamicObject("orgid")));
            DynamicObject[] confirms = BusinessDataServiceHelper.load("sim_red_confirm_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill", true), filter.toArray());
            if (confirms.length > 0 && StringUtils.isNotEmpty(confirms[0].getString("originalinvoiceno"))) {
                originalInvoiceNo = confirms[0].getString("originalinvoiceno");
                originalInvoiceCode = confirms[0].getString("originalinvoicecode");
                originalInvoice = loadOriInvoice(dynamicObject, originalInvoiceCode, originalInvoiceNo);
            }
        }
        return originalInvoice;
    }

    /**
     * 加载原蓝票
     */
    private static DynamicObject loadOriInvoice(DynamicObject dynamicObject, String originalInvoiceCode, String originalInvoiceNo) {
        DynamicObject originalInvoice;
        // Loads every property, items included, since setRemainRedAmount edits the items and saves
        // the whole invoice.
        originalInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                new QFilter("invoicecode", "=", originalInvoiceCode).and("invoiceno", "=", originalInvoiceNo).toArray());
        return originalInvoice;
    }

    /**
     * 从ISMC获取pdf签章类型，并缓存纸票是否需要pdf
     *
     * @return pdfSignType，获取失败时为0
     */
    public static String fetchPdfNeedCreateFromISMC() {
        Map<String, Object> reqMap = new HashMap<>();
        // Returns "0" unless the FetchSignType call succeeds. On success, paperNeedPdf is cached
        // with no expiry argument while pdfSignType is cached for 3600, so the two entries can
        // expire at different times.
        String pdfSignType = "0";
        try {
            MsgResponse msgResponse = RequestUtils.doRequest(UUID.next(), "FetchSignType", reqMap);
            if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
                String respData = msgResponse.getRespData();
                JSONObject jsonObject = JSONObject.parseObject(respData);
                pdfSignType = jsonObject.getString("pdfSignType");
                //缓存标记
                CacheHelper.put("paperNeedPdf", jsonObject.getString("paperNeedPdf"));
                CacheHelper.put("pdfSignType", pdfSignType, 3600);
            }
            if (LOG.isInfoEnabled()) {
                LOG.info("getFetchType pdfSignType=" + pdfSignType);
            }
        } catch (Exception e) {
            LOG.error("获取税控系统云签章失败", e);
        }
        return pdfSignType;
    }

    /**
     * 执行开票操作(全电开具机动车)
     */
    public static MsgResponse doIssueEleVehicleInvoice(DynamicObject vehicle) {
        // Calls the all-electronic issuer directly, without the order lock, checks or response
        // handling of doIssueInvoice.
        return new AllEleIssueInvoiceImpl().issue(vehicle);
    }

    /**
     * 执行开票操作(组件开具机动车)
     */
    public static ComponentResponse<VehicleInvoiceIssueResponseDTO> doIssueVehicleInvoice(DynamicObject vehicle) {
        //获取设备的设备类型
        String equipmentType = DeviceUtil.getDevType(vehicle.getString("jqbh"));
        // issuesource defaults to the device type of jqbh; all-electronic vehicle and used-car
        // types override it with "12".
        String invoiceType = vehicle.getString("invoicetype");
        if (InvoiceUtils.isAllEVehicleInv(invoiceType)) {
            equipmentType = "12";
        }
        if (InvoiceUtils.isUsedCarInvoice(invoiceType)) {
            equipmentType = "12";
        }
        vehicle.set("issuesource", equipmentType);
        // Device type "3" gets a success built locally, with no component call: a random
        // 10-character code, an 8-character number, the current time and a random check code.
        if ("3".equals(equipmentType)) {
            VehicleInvoiceIssueResponseDTO response = new VehicleInvoiceIssueResponseDTO();
            response.setFpdm(RandomString.nextString(10, true, false));
            response.setFphm(RandomString.nextString(8, true, false));
            response.setKprq(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            response.setJym(UUID.next());
            return new ComponentResponse<>("0000",
                    ResManager.loadKDString("开具成功。", "IssueInvoiceService_4", "imc-sim-common", new Object[0]),
                    0, response, null);
        }
        VehicleInvoiceIssueRequestDTO request = DynamicObjectUtil.dynamicObject2Bean(VehicleInvoiceIssueRequestDTO.class, vehicle);
        // 税率乘以100转为整数
        request.setTaxrate(vehicle.getBigDecimal("taxrate").multiply(new BigDecimal("100")).intValue());
        // The total is sent as text with 2 decimal places, rounded half-up.
        request.setTotal(vehicle.getBigDecimal("totalamount").setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // 金额大于零时备注置空
        if (vehicle.getBigDecimal("totalamount").compareTo(BigDecimal.ZERO) > 0) {
            request.setRemark("");
        }
        VehicleInvoiceTaxCodeDTO taxCode = new VehicleInvoiceTaxCodeDTO();
        taxCode.setCode(vehicle.getString("goodscode"));
        request.setTaxcode(taxCode);
        ComponentRequest componentRequest = new ComponentRequest(ComponentInterfaceTypeEnum.VEHICLE_INVOICE_OPEN.getCzlx(), request, null, null);
        String requestJson = JSONObject.toJSONString(componentRequest);
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开具机动车票请求数据：[%s]", requestJson));
        }
        // The target URL depends on the device number, and the response is returned as received.
        ComponentResponse<VehicleInvoiceIssueResponseDTO> response = ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl(vehicle.getString("jqbh")), requestJson,
                VehicleInvoiceIssueResponseDTO.class);
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开具机动车票返回数据：[%s]", SerializationUtils.toJsonString(response)));
        }
        return response;
    }

    /**
     * 弹出打印窗口
     *
     * @param formPlugin 界面动态对象
     * @param vehicles   发票数据
     */
    public static void openPrintDialog(AbstractFormPlugin formPlugin, DynamicObject vehicles) {
        // Opens sim_invoice_print_confirm with the invoice's code, number, type, device and org
        // id. The dialog result comes back to the plugin under callback_sim_invoice_print_confirm.
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("invoicecode", vehicles.get("invoicecode"));
        customParams.put("invoiceno", vehicles.get("invoiceno"));
        customParams.put("invoicetype", vehicles.get("invoicetype"));
        customParams.put("jqbh", vehicles.get("jqbh"));
        customParams.put("orgid", DynamicObjectUtil.getDynamicObjectLongValue(vehicles.get("orgid")));
        ViewUtil.openDialog(formPlugin, customParams, "sim_invoice_print_confirm", "callback_sim_invoice_print_confirm");
    }


    /**
     * 红冲机动车票
     */
    public static JSONObject doRedVehicleInvoice(DynamicObject vehicle) {
        // Device type "3" returns a success JSON built locally, whose sjd field is itself a JSON
        // string holding a random code, number, serial number and check code. Other devices post
        // code, number and issuetype as kpzl to the device's component URL and return its JSON.
        String equipmentType = DeviceUtil.getDevType(vehicle.getString("jqbh"));
        if ("3".equals(equipmentType)) {
            JSONObject json = new JSONObject();
            json.put("errcode", "0");
            JSONObject sjd = new JSONObject();
            sjd.put("fpdm", RandomString.nextString(10, true, false));
            sjd.put("fphm", RandomString.nextString(8, true, false));
            sjd.put("serialnum", UUID.next());
            sjd.put("jym", UUID.next());
            json.put("sjd", sjd.toString());
            return json;
        }

        Map<String, String> request = Maps.newHashMap();
        request.put("fpdm", vehicle.getString("invoicecode"));
        request.put("fphm", vehicle.getString("invoiceno"));
        request.put("kpzl", vehicle.getString("issuetype"));

        ComponentRequest componentRequest = new ComponentRequest(ComponentInterfaceTypeEnum.VEHICLE_INVOICE_RED.getCzlx(), request, null, null);
        String requestJson = JSONObject.toJSONString(componentRequest);
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("机动车票红冲请求数据：[%s]", requestJson));
        }
        String url = ComponentServiceHelper.getComponentRequestUrl(vehicle.getString("jqbh"));
        return ComponentServiceHelper.doPost(url, requestJson);
    }

    /**
     * 处理开票响应数据
     *
     * @param response 响应信息
     */
    public static void handleVehicleInvoiceIssueResponse(VehicleInvoiceIssueResponseDTO response, DynamicObject vehicleInvoice) {
        // The invoice is saved in every case before handlerVehicleIssueResult runs, so follow-up
        // actions see the stored status. On failure, result keeps the description cut to 255.
        if (ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
            fillData(response, vehicleInvoice);
        } else if (ErrorType.SUBMITED.getCode().equals(response.getErrorCode())) {
            vehicleInvoice.set("issuestatus", IssueStatusEnum.underway.getCode());
        } else {
            vehicleInvoice.set("issuestatus", IssueStatusEnum.failed.getCode());
            vehicleInvoice.set("result", GBKUtils.cutGBKString(response.getDescription(), 255));
        }
        ImcSaveServiceHelper.update(vehicleInvoice);
        handlerVehicleIssueResult(vehicleInvoice);
        //查询全电开票结果
        if (ErrorType.SUBMITED.getCode().equals(response.getErrorCode())) {
            // 全电机动车和二手车发起开票结果查询
            if (InvoiceUtils.isAllEVehicleInv(vehicleInvoice.getString("invoicetype")) || InvoiceUtils.isUsedCarInvoice(vehicleInvoice.getString("invoicetype"))) {
                // The result query starts only for submitted all-electronic vehicle and used-car
                // invoices, and its errors are ignored.
                try {
                    DispatchServiceHelper.invokeBizService("imc", "sim", "AsyncIssueInvoiceQueryImpl", "queryAsyncIssueResult", new Object[]{vehicleInvoice.getString("orderno")});
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * 填充开票成功数据，kprq格式yyyy-MM-dd HH:mm:ss
     */
    private static void fillData(VehicleInvoiceIssueResponseDTO response, DynamicObject vehicleInvoice) {
        vehicleInvoice.set("invoicecode", response.getFpdm());
        vehicleInvoice.set("invoiceno", response.getFphm());
        // kprq must match "yyyy-MM-dd HH:mm:ss".
        vehicleInvoice.set("issuetime", DateUtils.stringToDate(response.getKprq(), "yyyy-MM-dd HH:mm:ss"));
        vehicleInvoice.set("alletaxinvoiceno", response.getAlletaxinvoiceno());
        vehicleInvoice.set("invoicestatus", "0");
        vehicleInvoice.set("issuestatus", IssueStatusEnum.ok.getCode());
        vehicleInvoice.set("skm", response.getJym());

        vehicleInvoice.set("result", null);

        //ofdstatus
        handleVehicleOfdStatus(vehicleInvoice);

        // Runs after handleVehicleOfdStatus because it requires ofdstatus "1".
        warpVehiclePushStatus(vehicleInvoice);

        updateTaxOrg(vehicleInvoice);
    }

    /**
     * 封装msgResponse---> VehicleInvoiceIssueResponseDTO response
     */
    public static VehicleInvoiceIssueResponseDTO wrapMsgResponse(MsgResponse msgResponse) {
        // Code and message are copied in every case. Invoice fields are filled from the respData
        // JSON only on success, compared without regard to case.
        String errorCode = msgResponse.getErrorCode();
        VehicleInvoiceIssueResponseDTO response = new VehicleInvoiceIssueResponseDTO();
        response.setErrorCode(errorCode);
        response.setDescription(msgResponse.getErrorMsg());
        if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(errorCode)) {
            JSONObject responseJson = JSON.parseObject(msgResponse.getRespData());
            response.setFpdm(responseJson.getString("invoicecode"));
            response.setFphm(responseJson.getString("invoiceno"));
            response.setAlletaxinvoiceno(responseJson.getString("alletaxinvoiceno"));
            response.setKprq(responseJson.getString("issuetime"));
        }
        return response;
    }

    /**
     * 异步保存发票到rim
     * @param invoices 发票
     */
    public static void asyncSaveInvoice2Rim(DynamicObject[] invoices) {
        // Returns at once; the invoices are synced one by one on the RIM pool thread under the
        // caller's context.
        RequestContext context = RequestContext.get();
        ThreadPoolsHelper.invokeRimSaveInvoiceThreadPool.execute(() -> {
            RequestContext.copyAndSet(context);
            batchInvokeRimSaveInvoice(invoices);
        });
    }

    private static void batchInvokeRimSaveInvoice(DynamicObject[] invoices) {
        for(DynamicObject invoice : invoices){
            // invokeRimSaveInvoice logs its own exceptions, so one failure does not stop the rest.
            invokeRimSaveInvoice(invoice);
        }
    }

    /**
     * 计算折扣栏位信息
     *
     * @param invoice 发票
     */
    public static void updateDiscountInfo(DynamicObject invoice) {
        // The first call recomputes a blue invoice's own discount fields and does nothing for a
        // red one. A red invoice with invoicestatus "0" and an original number then recomputes the
        // blue invoice's remaining discount from its items, using the blue remaining amounts as
        // they stand. It saves the blue invoice and its wide-table row.
        setBlueInvoiceRemainDiscountAmount(invoice);
        String issueType = invoice.getString("issuetype");
        DynamicObject blueInvoice = null;
        if (IssueType.RED_INVOICE.getTypeCode().equals(issueType) && "0".equals(invoice.getString("invoicestatus"))) {
            String oriInvoiceCode = invoice.getString("originalinvoicecode");
            String oriInvoiceNo = invoice.getString("originalinvoiceno");
            if (StringUtils.isEmpty(oriInvoiceNo)) {
                return;
            }
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                    InvoiceUtils.getInvoiceFilter(oriInvoiceCode, oriInvoiceNo).toArray());
            if (invoices.length == 0) {
                return;
            }
            blueInvoice = invoices[0];
            updateBlueInvoiceRemainDiscountAmount(invoice, blueInvoice);
            ImcSaveServiceHelper.save(blueInvoice);
            //向宽表中保存蓝票
            WideInvoiceSevice.addInvoiceToWide(blueInvoice);
        }
    }

    /**
     * 红票以接口返回的备注为准
     */
    public static void dealInvoiceRemarkByIssueType(DynamicObject invoiceObj, AllEleFullInvoiceResponseDTO responseDTO) {
        String issueType = invoiceObj.getString("issuetype");
        // 只处理红票，蓝票备注不变
        if (IssueType.RED_INVOICE.getTypeCode().equals(issueType)) {
            // Red invoices take the remark from the issue response, whatever its value.
            invoiceObj.set("remark", responseDTO.getRemark());
        }
    }

    /**
     * 蓝票明细金额、税额与接口返回一致且返回单价乘数量与金额误差小于0.01时，以返回单价更新单价和红冲单价
     */
    public static void setBlueInvoiceItemRedPrice(DynamicObject invoice, AllEleFullInvoiceResponseDTO responseDTO) {
        // Only blue all-electronic or electronic-paper invoices whose item count equals the
        // response's are handled, and items are matched by position.
        try {
            String issueType = invoice.getString("issuetype");
            if (IssueType.RED_INVOICE.getTypeCode().equals(issueType)) {
                return;
            }
            if (!InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) && !AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"))) {
                return;
            }
            DynamicObjectCollection oldItems = invoice.getDynamicObjectCollection("items");
            if (CollectionUtils.isEmpty(oldItems)) {
                return;
            }
            List<AllEleFullInvoiceItemDTO> rspItems = responseDTO.getItems();
            if (CollectionUtils.isEmpty(rspItems)) {
                return;
            }
            if (oldItems.size() != rspItems.size()) {
                return;
            }
            for (int i = 0; i < oldItems.size(); i++) {
                // An item is skipped unless its amount and tax equal the response's, the response
                // has a unit price and number, and the item has a number.
                if (oldItems.get(i).getBigDecimal("amount").compareTo(new BigDecimal(rspItems.get(i).getDetailAmount())) != 0 ||
                        oldItems.get(i).getBigDecimal("tax").compareTo(new BigDecimal(rspItems.get(i).getTaxAmount())) != 0) {
                    continue;
                }
                if (StringUtils.isEmpty(rspItems.get(i).getUnitPrice()) || StringUtils.isEmpty(rspItems.get(i).getNum())) {
                    continue;
                }
                if (null == oldItems.get(i).getBigDecimal("num")) {
                    continue;
                }
                // The returned price must reproduce the item amount within 0.01. For example,
                // price 33.333333 times 3 units is 99.999999, which is 0.000001 from 100, so it is
                // taken.
                if (new BigDecimal(rspItems.get(i).getUnitPrice()).multiply(oldItems.get(i).getBigDecimal("num")).subtract(oldItems.get(i).getBigDecimal("amount")).abs()
                        .compareTo(new BigDecimal("0.01")) >= 0) {
                    continue;
                }
                oldItems.get(i).set("unitprice", new BigDecimal(rspItems.get(i).getUnitPrice()));
                // An empty redprice takes the new price. An existing one is replaced only if it
                // also reproduced the amount within 0.01.
                if (null == oldItems.get(i).getBigDecimal("redprice")) {
                    oldItems.get(i).set("redprice", new BigDecimal(rspItems.get(i).getUnitPrice()));
                    continue;
                }

                // 原红冲单价与金额相符时才更新
                if (oldItems.get(i).getBigDecimal("redprice").multiply(oldItems.get(i).getBigDecimal("num")).subtract(oldItems.get(i).getBigDecimal("amount")).abs()
                        .compareTo(new BigDecimal("0.01")) <= 0) {
                    oldItems.get(i).set("redprice", new BigDecimal(rspItems.get(i).getUnitPrice()));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric amount in the response, is logged and stops the
            // remaining items, keeping changes already made.
            LOG.error("setBlueInvoiceItemRedPrice error:", e);
        }
    }

    public static void lqInvoiceSuccess(DynamicObject invoice) {
        // sim_vatinvoice entities go through the normal save chain, with beforeDoSaveInvoice in
        // place of the response-based updates; downloaded duplicates are first removed by number
        // with an empty code. Other entities get a file record, a credit quota refresh and a
        // success response built here, which is handled as a vehicle issue response. Both paths
        // end by closing the red confirm bill and removing the async issue record.
        if ("sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
            if (StringUtils.isNotBlank(invoice.getString("invoiceno"))) {
                deleteIncomeDownloadInvoice("", invoice.getString("invoiceno"));
            }
            beforeDoSaveInvoice(invoice);
            saveInvoice(invoice);
            afterSaveInvoiceOperation(invoice);
        } else {
            AllEleInvoiceFileHelper.addFileRecord(invoice, "lqpt");
            // 更新授信额度
            String taxNo = invoice.getString("salertaxno");
            try {
                CreditQuotaHelper.setCreditQuota(taxNo, new SxedService().querySxed(taxNo));
            } catch (Exception e) {
                LOG.error(String.format("查询授信额度失败，税号[%s]", taxNo), e);
            }

            VehicleInvoiceIssueResponseDTO response = new VehicleInvoiceIssueResponseDTO();
            response.setErrorCode("0000");
            response.setDescription("");
            response.setFphm(invoice.getString("invoiceno"));
            response.setKprq(DateUtils.format(invoice.getDate("issuetime"), "yyyy-MM-dd HH:mm:ss"));

            // Reuses the vehicle response handling, which saves the invoice and starts its push
            // and callback logic.
            IssueInvoiceService.handleVehicleInvoiceIssueResponse(response, invoice);
        }
        afterDoSaveInvoie(invoice);
    }

    private static void afterDoSaveInvoie(DynamicObject invoice) {
        // Passes the ok status to the red confirm bill, then deletes the sim_async_issue_invoice
        // row for the order number.
        updateRedConfirmBillStatus(invoice, IssueStatusEnum.ok.getCode());

        DeleteServiceHelper.delete("sim_async_issue_invoice", new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
    }

    /**
     * 更新红字确认单状态
     *
     * @param invoice     发票
     * @param issueStatus 开票状态
     */
    public static void updateRedConfirmBillStatus(DynamicObject invoice, String issueStatus) {
        // Only red invoices, with a negative amount, have a bill to update.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) >= 0) {
            return;
        }
        QFilter qFilter;
        // sim_vatinvoice matches by govuuid first, then by number equal to infocode. Other
        // entities reload infocode from sim_vatinvoice_vehicles by this pk. With no key or no
        // bill, nothing changes.
        if ("sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
            if (StringUtils.isNotBlank(invoice.getString("govuuid"))) {
                qFilter = new QFilter("govuuid", "=", invoice.getString("govuuid"));
            } else if (StringUtils.isNotBlank(invoice.getString("infocode"))) {
                qFilter = new QFilter("number", "=", invoice.getString("infocode"));
            } else {
                return;
            }
        } else {
            DynamicObject vehicleInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice_vehicles", "infocode",
                    new QFilter("id", "=", invoice.getPkValue()).toArray());
            if (vehicleInvoice == null || StringUtils.isBlank(vehicleInvoice.getString("infocode"))) {
                return;
            }
            qFilter = new QFilter("number", "=", vehicleInvoice.getString("infocode"));
        }

        DynamicObject redConfirmBill = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill",
                String.join(",", "issuestatus", "failreason", "invoiceno"), qFilter.toArray());
        if (redConfirmBill == null) {
            return;
        }

        redConfirmBill.set("issuestatus", issueStatus);
        // A failed status clears the bill's invoice number and keeps at most the first 80
        // characters of result; a 100-character reason, for example, is cut to 80. Other statuses
        // store the number and clear the reason.
        if (IssueStatusEnum.failed.getCode().equals(issueStatus)) {
            redConfirmBill.set("invoiceno", "");
            // 失败原因最多保留80个字符
            String failReason = org.apache.commons.lang3.StringUtils.defaultIfEmpty(invoice.getString("result"), "");
            redConfirmBill.set("failreason", failReason.length() > 80 ? failReason.substring(0, 80) : failReason);
        } else {
            redConfirmBill.set("invoiceno", invoice.getString("invoiceno"));
            redConfirmBill.set("failreason", "");
        }
        ImcSaveServiceHelper.update(redConfirmBill);
    }


    private static void beforeDoSaveInvoice(DynamicObject invoice) {
        //基础发票类型更新
        updateBaseInvoiceType(invoice);

        // Takes the place of beforeSaveInvoiceOperation for lq results and uses fields already on
        // the invoice instead of response JSON. Here updateBaseInvoiceType, and with it
        // updateTaxOrg, runs before reverseBuyerSellerByPurchase, so the tax org is looked up with
        // the seller as it is before the swap. Push status is decided without handleOfdStatus.
        AllEleInvoiceFileHelper.addFileRecord(invoice, "lqpt");

        warpPushStatus(invoice);

        invoice.set("invoicestatus", "0");
        // 开票成功
        invoice.set("issuestatus", IssueStatusEnum.ok.getCode());
        // sim_vatinvoice rows get set values: sheet "-1", no void approval, and cleared download,
        // print and reissue flags.
        if ("sim_vatinvoice".equals(invoice.getDataEntityType().getName())) {
            // 发票联次
            invoice.set("invoicecopy", "-1");

            // 无需作废审批
            invoice.set("billstatus", BillStatusEnum.NO_APPROVAL_REQUIRED.getCode());

            // 下载标记
            invoice.set("downloadflag", "0");
            // 打印标记
            invoice.set("printflag", "0");
            // 发票重开状态
            invoice.set("reissuestatus", "0");
        }
        // 发票结果为空
        invoice.set("result", "");

        // 收购类发票购买方销方互换
        reverseBuyerSellerByPurchase(invoice);

        // 更新授信额度
        String taxNo = invoice.getString("salertaxno");
        // A credit quota failure is only logged. For sim_vatinvoice this is the only quota refresh
        // on the lq path.
        try {
            CreditQuotaHelper.setCreditQuota(taxNo, new SxedService().querySxed(taxNo));
        } catch (Exception e) {
            LOG.error(String.format("查询授信额度失败，税号[%s]", taxNo), e);
        }
    }


}
