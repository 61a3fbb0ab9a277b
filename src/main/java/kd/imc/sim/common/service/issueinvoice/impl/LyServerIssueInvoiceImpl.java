/*
 * Issues an invoice through the LyServer trusteeship service for invoices whose issue source
 * EquipmentType identifies as LyServer. issue() trims the remark, rewrites the invoice, and marks
 * the upload status "2" before serialising the whole DynamicObject as the request. It sends the
 * request as "LyServerOpenInvoice"/"openinvoice" and passes the reply through warpResponseData
 * with the "ly" tag. There is no unit-test branch here. Any exception becomes error code "9999",
 * and its message is inserted into the localised text.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.imc.bdm.common.constant.EquipmentType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.RequestUtils;

public class LyServerIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {
    @Override
    public boolean support(DynamicObject invoice) {
        return EquipmentType.isLyServer(invoice.getString("issuesource"));
    }

    @Override
    public MsgResponse issue(DynamicObject invoice) {

        MsgResponse msgResponse = new MsgResponse();

        try {
            InvoiceUtils.cutTaxControlRemark(invoice);

            rewriteInvoice(invoice);
            // Set before serialisation so the status travels in the request body.
            invoice.set("uploadismcstatus", "2");

            String invoiceStr = SerializationUtils.toJsonString(invoice);
            if (log.isInfoEnabled()) {
                log.info(String.format("流水号：%s,税号：%s,联云托管请求开票数据:%s", invoice.getString("orderno"), invoice.getString("salertaxno"), invoiceStr));
            }

            msgResponse = RequestUtils.doRequestTrusteeship("LyServerOpenInvoice",
                    "openinvoice",
                    invoiceStr);
            if (log.isInfoEnabled()) {
                log.info(String.format("流水号：%s,税号：%s,联云托管开票返回数据:%s", invoice.getString("orderno"), invoice.getString("salertaxno"), JSONObject.toJSONString(msgResponse)));
            }
            warpResponseData(invoice, msgResponse, "ly");

        } catch (Exception e) {
            log.error("doLyServerOpenInvoice error ", e);

            // As with host mode, if the remote reply was already received, these error fields
            // overwrite that reply's fields.
            msgResponse.setErrorCode("9999");
            msgResponse.setErrorMsg(String.format(ResManager.loadKDString("请求税控系统云失败：%s。", "LyServerIssueInvoiceImpl_0", "imc-sim-common"), e.getMessage()));
        }

        return msgResponse;
    }
}
