/*
 * Sends host-mode invoice requests (void, blank void, stock query, red-info upload, download and
 * revoke) through HTXXUtil.callIsmcInvoice with the service "HostModeOpenInvoice" and an operation
 * name. BwServerInvoiceHelper then parses each raw reply into a MsgResponse. Most methods follow
 * the same steps: build a JSONObject, call the service, log the device number and tax number with
 * the result, then parse. A MsgException is turned into its own code and message; other
 * exceptions, where they are caught, become ErrorType.FAIL. revokeRedInfo instead reports through
 * an OperationResult and a success list. Voiding and the stock query return canned results in
 * unit-test mode.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.helper.UnitTestHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HTXXUtil;
import kd.imc.bdm.common.util.UUID;

public class HostModeInvoiceHelper {

    private static final Log logger = LogFactory.getLog(HostModeInvoiceHelper.class);

    /**
     * Fills and returns the MsgResponse passed in by the caller, unlike the other methods, which
     * create their own.
     */
    public static MsgResponse invoiceAbolish(DynamicObject invoiceDynamicObject, MsgResponse msgResponse) {
        String res;
        try {
            JSONObject invoiceJson = new JSONObject();
            // The invoice object is converted into the request JSON. The same JSON feeds the log
            // line with device number, tax number and invoice number.
            DynamicObjectUtil.dynamicObject2JsonContainItems(invoiceDynamicObject, invoiceJson);


            // In unit-test mode no remote call is made. The localized success text is handed to
            // handleAbolishResponse as if it were the reply.
            if (UnitTestHelper.isUnitTest()) {
                res = ResManager.loadKDString("单元测试作废发票成功", "HostModeInvoiceHelper_0", "imc-sim-common");
            } else {
                res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "invoice_abolish");
            }
            logger.info(String.format("设备编号：%s,税号：%s,发票号码：%s,已开作废返回结果:%s", invoiceJson.getString("jqbh"), invoiceJson.getString("salertaxno"), invoiceJson.getString("invoiceno"), res));
        } catch (MsgException e) {
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求作废异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }

        // Reached only when the call returned without an exception; the raw reply is parsed into
        // msgResponse.
        BwServerInvoiceHelper.handleAbolishResponse(res, msgResponse);

        return msgResponse;
    }

    /**
     * 红票信息表上传
     *
     * @param invoiceJson 开票请求参数
     **/
    public static MsgResponse redInfoUpload(JSONObject invoiceJson) {
        String res;
        MsgResponse msgResponse = new MsgResponse();
        try {
            // The caller's JSON is sent as is, with no order number added, unlike the blank void
            // and stock requests.
            res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "redinfo_upload");
            logger.info(String.format("设备编号：%s,税号：%s,红字信息表上传返回结果:%s", invoiceJson.getString("jqbh"), invoiceJson.getString("salertaxno"), res));
        } catch (MsgException e) {
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求红字信息表上传异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }
        // Upload replies are parsed by the red-info submit handler.
        BwServerInvoiceHelper.handleRedInfoSubmitResponse(res, msgResponse);
        return msgResponse;
    }

    /**
     * 红票信息表下载
     *
     * @param invoiceJson 开票请求参数
     **/
    public static MsgResponse redInfoDownload(JSONObject invoiceJson) {
        String res;
        MsgResponse msgResponse = new MsgResponse();
        try {
            res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "redinfo_download");
            logger.info(String.format("设备编号：%s,税号：%s,红字信息表下载返回结果:%s", invoiceJson.getString("jqbh"), invoiceJson.getString("salertaxno"), res));
        } catch (MsgException e) {
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求红字信息表下载异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }
        // Download replies are parsed by the red-info download handler.
        BwServerInvoiceHelper.handleRedInfoDownloadResponse(res, msgResponse);
        return msgResponse;
    }

    /**
     * 空白作废
     *
     * @param taxNo
     * @param invoiceTypeStr
     * @param jqbh
     * @return
     */
    public static MsgResponse blankInvoiceAbolish(String taxNo, String invoiceTypeStr, String jqbh) {
        String res;
        MsgResponse msgResponse = new MsgResponse();

        try {
            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("salertaxno", taxNo);
            invoiceJson.put("invoicetype", invoiceTypeStr);
            invoiceJson.put("jqbh", jqbh);
            // Each request gets a new order number from UUID.next().
            invoiceJson.put("orderno", UUID.next());

            res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "blank_invoice_abolish");
            logger.info(String.format("设备编号：%s,税号：%s,空白作废返回结果:%s", jqbh, taxNo, res));
        } catch (MsgException e) {
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        } catch (Exception e) {
            logger.error("请求空白作废异常：", e);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(e.getMessage());
            return msgResponse;
        }

        BwServerInvoiceHelper.handleBlankAbolishResponse(res, msgResponse);

        return msgResponse;
    }

    /**
     * 获取发票余量
     * invoicetype : 增值税发票类别
     * jqbh : 设备编号
     * salertaxno : 销方税号
     */
    public static MsgResponse getInvoiceStock(String taxNo, String invoiceTypeStr, String jqbh) {

        String res;
        MsgResponse msgResponse = new MsgResponse();

        try {

            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("salertaxno", taxNo);
            invoiceJson.put("invoicetype", invoiceTypeStr);
            invoiceJson.put("jqbh", jqbh);
            invoiceJson.put("orderno", UUID.next());

            // Unit-test mode uses a canned reply with remainder 99999, so getStockIntValue returns
            // 99999 there.
            if (UnitTestHelper.isUnitTest()) {
                res = "{\"remainder\" : \"99999\", \"invoice_code\" : \"1111111111\", \"invoice_num\" : \"11111111\"}";
            } else {
                res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "stock");
            }
            logger.info(String.format("设备编号：%s,税号：%s,请求余票返回结果:%s", jqbh, taxNo, res));
        } catch (MsgException e) {
            msgResponse.setErrorCode(e.getErrorCode());
            msgResponse.setErrorMsg(e.getErrorMsg());
            return msgResponse;
        }

        BwServerInvoiceHelper.handleInvoiceStockResponse(res, msgResponse);
        return msgResponse;
    }

    /**
     * 获取余票数量
     *
     * @param taxNo
     * @param invoiceTypeStr
     * @param jqbh
     * @return
     */
    public static int getStockIntValue(String taxNo, String invoiceTypeStr, String jqbh) {

        // A non-success code leads to the KDBizException below after the invoice type is logged.
        MsgResponse response = getInvoiceStock(taxNo, invoiceTypeStr, jqbh);
        if (ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
            String res = response.getRespData();
            JSONObject retJson = JSONObject.parseObject(res);

            String remainder = retJson.getString("remainder");
            // A missing or empty remainder gives 0, and "12" gives 12. The value is parsed with
            // Integer.parseInt.
            return Integer.parseInt(StringUtils.isNotEmpty(remainder) ? remainder : "0");
        }

        logger.info(String.format("invoicetype:%s", invoiceTypeStr));
        throw new KDBizException(ResManager.loadKDString("查询库存失败，请稍后再试。",
                "HostModeInvoiceHelper_1", "imc-sim-common"));
    }

    /**
     * Returns nothing. On success redInfo is added to successObjs; on failure an error entry
     * naming the serial number is added to operationResult.
     */
    public static void revokeRedInfo(List<DynamicObject> successObjs, DynamicObject redInfo, OperationResult operationResult) {
        try {
            JSONObject invoiceJson = new JSONObject();
            invoiceJson.put("infocode", redInfo.getString("infocode"));
            invoiceJson.put("jqbh", redInfo.getString("jqbh"));
            invoiceJson.put("salertaxno", redInfo.getString("salertaxno"));
            invoiceJson.put("applytaxno", redInfo.getString("applytaxno"));
            invoiceJson.put("invoicetype", redInfo.getString("invoicetype"));
            invoiceJson.put("orderno", UUID.next());

            // The remote revoke runs first. If it throws, the local revoke and the success-list
            // add are both skipped.
            String res = HTXXUtil.callIsmcInvoice(invoiceJson, "HostModeOpenInvoice", "redinfo_revoke");
            logger.info(String.format("红字信息表编号：%s,撤销返回结果:%s", redInfo.getString("infocode"), res));

            // The local red-info record is revoked only after the tax service accepted the
            // request.
            RedInfoHelper.revokeRedInfo(redInfo);
            successObjs.add(redInfo);
        } catch (MsgException e) {
            // The error text combines infoserialno with the MsgException's own message. Other
            // exceptions use their getMessage text.
            operationResult.addErrorInfo(RedInfoHelper.buildValidationErrorInfo(redInfo,
                    String.format(ResManager.loadKDString("流水号“%1$s”税局撤销失败，%2$s",
                            "HostModeInvoiceHelper_2", "imc-sim-common"), redInfo.getString("infoserialno"), e.getErrorMsg())));
        } catch (Exception e) {
            logger.error("请求空白作废异常：", e);
            operationResult.addErrorInfo(RedInfoHelper.buildValidationErrorInfo(redInfo,
                    String.format(ResManager.loadKDString("流水号“%1$s”税局撤销失败，%2$s",
                            "HostModeInvoiceHelper_2", "imc-sim-common"), redInfo.getString("infoserialno"), e.getMessage())));
        }

    }
}
