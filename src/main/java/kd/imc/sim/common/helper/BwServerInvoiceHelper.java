/*
 * Wraps calls to the remote invoice service for abolishing issued invoices, abolishing blank
 * invoices, uploading red information forms, querying remaining invoice stock and querying
 * invoices, and turns each reply into a MsgResponse. Each request method builds a JSON payload and
 * sends it through HTXXUtil.callIsmcInvoice under the BwServerOpenInvoice service with its own
 * action name. It logs the raw reply, then passes it to a matching handle method. A handle method
 * treats any non-blank reply as success and stores it as response data; a blank reply gets code
 * 1111 and a localized message for that operation. A MsgException from the call skips the handle
 * step, and its code and message are copied instead.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.helper.UnitTestHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HTXXUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 发票作废、红字信息表上传、库存及发票查询帮助类
 */
public class BwServerInvoiceHelper {
    private static final Log logger = LogFactory.getLog(BwServerInvoiceHelper.class);

    /**
     * Fills and returns the msgResponse the caller passed in rather than a new one, so the caller
     * sees the result in its own object. The whole invoice, line items included, becomes the
     * payload. Under unit tests no remote call is made and a fixed localized success text is used
     * as the reply, so the handle step reports success.
     */
    public static MsgResponse invoiceAbolish(DynamicObject invoiceDynamicObject, MsgResponse msgResponse) {
        String res = "";
        try {
            JSONObject invoiceJson = new JSONObject();
            DynamicObjectUtil.dynamicObject2JsonContainItems(invoiceDynamicObject, invoiceJson);
            if (UnitTestHelper.isUnitTest()) {
                res = ResManager.loadKDString("单元测试作废发票成功。", "BwServerInvoiceHelper_0", "imc-sim-common");
            } else {
                res = HTXXUtil.callIsmcInvoice(invoiceJson, "BwServerOpenInvoice", "invoice_abolish");
            }
            logger.info(String.format("设备编号：%s,税号：%s,发票号码：%s,已开作废返回结果:%s", invoiceJson.getString("jqbh"),
                invoiceJson.getString("salertaxno"), invoiceJson.getString("invoiceno"), res));
        } catch (MsgException me) {
            msgResponse.setErrorCode(me.getErrorCode());
            msgResponse.setErrorMsg(me.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求作废异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }
        handleAbolishResponse(res, msgResponse);
        return msgResponse;
    }

    /**
     * Can also be called on its own with a reply obtained elsewhere; a reply of only whitespace
     * counts as blank, and so as a failure.
     */
    public static void handleAbolishResponse(String res, MsgResponse msgResponse) {
        if (StringUtils.isNotBlank(res)) {
            msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
            msgResponse.setErrorMsg(ErrorType.SUCCESS.getName());
            msgResponse.setRespData(res);
        } else {
            msgResponse.setErrorCode("1111");
            msgResponse.setErrorMsg(ResManager.loadKDString("发票作废失败。", "BwServerInvoiceHelper_1", "imc-sim-common"));
        }
    }

    public static MsgResponse redInfoUpload(DynamicObject redInfo) {
        MsgResponse msgResponse = new MsgResponse();
        String res = "";
        try {
            JSONObject invoiceJson = DynamicObjectUtil.dynamicObject2Json(redInfo);
            // When no submitter is set, the current user's id is written back onto redInfo itself,
            // so the caller's entity changes, while the payload carries the user's name. Otherwise
            // the payload takes the name from the existing submitter reference. Either put
            // replaces any submitter value dynamicObject2Json had placed in the payload.
            if (StringUtils.isEmpty(redInfo.getString("submitter"))) {
                redInfo.set("submitter", RequestContext.get().getCurrUserId());
                invoiceJson.put("submitter", RequestContext.get().getUserName());
            } else {
                invoiceJson.put("submitter", redInfo.getString("submitter.name"));
            }
            // Unlike invoiceAbolish, this method has no unit-test branch, so it always makes the
            // remote call.
            res = HTXXUtil.callIsmcInvoice(invoiceJson, "BwServerOpenInvoice", "redinfo_upload");
            logger.info(String.format("设备编号：%s,税号：%s,红字信息表上传返回结果:%s", invoiceJson.getString("jqbh"),
                invoiceJson.getString("salertaxno"), res));
        } catch (MsgException me) {
            msgResponse.setErrorCode(me.getErrorCode());
            msgResponse.setErrorMsg(me.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求红字信息表上传异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }
        handleRedInfoSubmitResponse(res, msgResponse);
        return msgResponse;
    }

    public static void handleRedInfoSubmitResponse(String res, MsgResponse msgResponse) {
        if (StringUtils.isNotBlank(res)) {
            msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
            msgResponse.setErrorMsg(ErrorType.SUCCESS.getName());
            msgResponse.setRespData(res);
        } else {
            msgResponse.setErrorCode("1111");
            msgResponse.setErrorMsg(ResManager.loadKDString("红字信息表上传失败。", "BwServerInvoiceHelper_2", "imc-sim-common"));
        }
    }

    /**
     * Uses the same success rule as the other handle methods, but its failure text says no red
     * information form data was found rather than that a request failed.
     */
    public static void handleRedInfoDownloadResponse(String res, MsgResponse msgResponse) {
        if (StringUtils.isNotBlank(res)) {
            msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
            msgResponse.setErrorMsg(ErrorType.SUCCESS.getName());
            msgResponse.setRespData(res);
        } else {
            msgResponse.setErrorCode("1111");
            msgResponse.setErrorMsg(ResManager.loadKDString("未查询到红字信息表数据。", "BwServerInvoiceHelper_3", "imc-sim-common"));
        }
    }

    /**
     * Builds the payload straight from the six arguments instead of from an entity, mapping taxNo
     * to salertaxno and equipmentNo to jqbh.
     */
    public static MsgResponse blankInvoiceAbolish(String taxNo, String invoiceCode, String invoiceType,
        String invoiceNo, String equipmentNo, String terminalNo) {
        MsgResponse msgResponse = new MsgResponse();
        String res = "";
        try {
            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("salertaxno", taxNo);
            invoiceJson.put("jqbh", equipmentNo);
            invoiceJson.put("invoicecode", invoiceCode);
            invoiceJson.put("invoicetype", invoiceType);
            invoiceJson.put("terminalno", terminalNo);
            invoiceJson.put("invoiceno", invoiceNo);
            res = HTXXUtil.callIsmcInvoice(invoiceJson, "BwServerOpenInvoice", "blank_invoice_abolish");
            logger.info(String.format("发票代码：%s，发票号码：%s,终端号：%s,空白作废返回结果:%s", invoiceCode, invoiceNo, terminalNo, res));
        } catch (MsgException me) {
            msgResponse.setErrorCode(me.getErrorCode());
            msgResponse.setErrorMsg(me.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求空白作废异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }
        handleBlankAbolishResponse(res, msgResponse);
        return msgResponse;
    }

    public static void handleBlankAbolishResponse(String res, MsgResponse msgResponse) {
        if (StringUtils.isNotBlank(res)) {
            msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
            msgResponse.setErrorMsg(ErrorType.SUCCESS.getName());
            msgResponse.setRespData(res);
        } else {
            msgResponse.setErrorCode("1111");
            msgResponse.setErrorMsg(ResManager.loadKDString("空白发票作废失败。", "BwServerInvoiceHelper_4", "imc-sim-common"));
        }
    }

    /**
     * Returns the remaining stock by parsing the remainder field of a successful stock reply; for
     * example, the unit-test reply holds "99999", which gives 99999. Any non-success code,
     * including 1111 for a blank reply, becomes a KDBizException. A reply whose remainder is
     * missing or not numeric makes Integer.parseInt throw NumberFormatException.
     */
    public static int getStockIntValue(String equipmentNo, String terminalNo, String invoiceType, String devNo,
        String taxNo) {
        MsgResponse response = BwServerInvoiceHelper.getInvoiceStock(equipmentNo, terminalNo, invoiceType, devNo, taxNo);
        if (ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
            String res = response.getRespData();
            JSONObject retJson = JSONObject.parseObject(res);
            String remainder = retJson.getString("remainder");
            return Integer.parseInt(remainder);
        } else {
            logger.info(String.format("invoicetype:%s", invoiceType));
            throw new KDBizException(
                ResManager.loadKDString("查询库存失败，请稍后再试。", "BwServerInvoiceHelper_5", "imc-sim-common"));
        }
    }

    /**
     * devNo is used only in the log line; the device number actually sent is equipmentNo, under
     * jqbh. Exceptions other than MsgException are not caught here and reach the caller.
     */
    public static MsgResponse getInvoiceStock(String equipmentNo, String terminalNo, String invoiceType, String devNo,
        String taxNo) {
        MsgResponse msgResponse = new MsgResponse();
        String res = "";
        try {
            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("terminalno", terminalNo);
            invoiceJson.put("jqbh", equipmentNo);
            invoiceJson.put("invoicetype", invoiceType);
            invoiceJson.put("salertaxno", taxNo);
            // Under unit tests a fixed JSON reply with a large remainder is used, so
            // getStockIntValue can parse it without a remote call.
            if (UnitTestHelper.isUnitTest()) {
                res = "{\"remainder\" : \"99999\", \"invoice_code\" : \"1111111111\", \"invoice_num\" : \"11111111\"}";
            } else {
                res = HTXXUtil.callIsmcInvoice(invoiceJson, "BwServerOpenInvoice", "stock");
            }
            logger.info(String.format("设备编号：%s,终端号：%s,税号：%s,请求发票领购信息返回结果:%s", devNo, terminalNo, taxNo, res));
        } catch (MsgException me) {
            msgResponse.setErrorCode(me.getErrorCode());
            msgResponse.setErrorMsg(me.getErrorMsg());
            return msgResponse;
        }
        handleInvoiceStockResponse(res, msgResponse);
        return msgResponse;
    }

    public static void handleInvoiceStockResponse(String res, MsgResponse msgResponse) {
        if (StringUtils.isNotBlank(res)) {
            msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
            msgResponse.setErrorMsg(ErrorType.SUCCESS.getName());
            msgResponse.setRespData(res);
        } else {
            msgResponse.setErrorCode("1111");
            msgResponse.setErrorMsg(ResManager.loadKDString("获取余票失败。", "BwServerInvoiceHelper_6", "imc-sim-common"));
        }
    }

    /**
     * Sends the caller's JSON object unchanged as the payload; jqbh and terminalno are read from
     * it only for the log line.
     */
    public static MsgResponse getInvoice(JSONObject invoiceJson) {
        MsgResponse msgResponse = new MsgResponse();
        String res = "";
        try {
            res = HTXXUtil.callIsmcInvoice(invoiceJson, "BwServerOpenInvoice", "query_invoice");
            logger.info(String.format("设备编号：%s,终端号：%s,请求发票查询返回结果:%s", invoiceJson.getString("jqbh"),
                invoiceJson.getString("terminalno"), res));
        } catch (MsgException me) {
            msgResponse.setErrorCode(me.getErrorCode());
            msgResponse.setErrorMsg(me.getErrorMsg());
            return msgResponse;
        }
        handleGetInvoiceResponse(res, msgResponse);
        return msgResponse;
    }

    public static void handleGetInvoiceResponse(String res, MsgResponse msgResponse) {
        if (StringUtils.isNotBlank(res)) {
            msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
            msgResponse.setErrorMsg(ErrorType.SUCCESS.getName());
            msgResponse.setRespData(res);
        } else {
            msgResponse.setErrorCode("1111");
            msgResponse.setErrorMsg(ResManager.loadKDString("获取未开票号失败。", "BwServerInvoiceHelper_7", "imc-sim-common"));
        }
    }
}
