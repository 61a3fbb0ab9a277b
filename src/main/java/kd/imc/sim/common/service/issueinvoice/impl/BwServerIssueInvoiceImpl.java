/*
 * Issues an invoice through the tax-control server. After checking that a device number is
 * present, it adjusts the remark and converts the header and rows to JSON. HTXXUtil then sends it
 * as the openinvoice operation. A non-blank reply is passed on unchanged as the respData of a
 * SUCCESS response.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.constant.EquipmentType;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.HTXXUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;

import org.apache.commons.lang3.StringUtils;

/**
 * 税控服务器开票实现类: the tax-control server issues the invoice on the device it names (jqbh),
 * the way BwServerInvoiceHelper reaches it for the other operations.
 */
public class BwServerIssueInvoiceImpl implements IIssueInvoice {

    private static final Log LOG = LogFactory.getLog(BwServerIssueInvoiceImpl.class);

    @Override
    public boolean support(DynamicObject invoice) {
        return EquipmentType.isBwServer(invoice.getString("issuesource"));
    }

    /** SUCCESS with the server's reply (code, number, issue time) as respData; the server's refusal as its code and message. */
    @Override
    public MsgResponse issue(DynamicObject invoice) {
        // Checked before anything on the invoice changes, so a missing device number returns at
        // once and no request is sent.
        if (StringUtils.isBlank(invoice.getString("jqbh"))) {
            return MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("税控服务器开票，设备编号不能为空。", "BwServerIssueInvoiceImpl_0", "imc-sim-common"));
        }
        // Applied to the invoice object before conversion, so the JSON carries the adjusted remark
        // and the caller's object keeps it.
        InvoiceUtils.cutTaxControlRemark(invoice);
        JSONObject invoiceJson = new JSONObject();
        DynamicObjectUtil.dynamicObject2JsonContainItems(invoice, invoiceJson);
        String res;
        try {
            res = HTXXUtil.callIsmcInvoice(invoiceJson, "BwServerOpenInvoice", "openinvoice");
            LOG.info(String.format("流水号：%s,设备编号：%s,税控服务器开票返回结果:%s", invoice.getString("orderno"), invoice.getString("jqbh"), res));
        } catch (MsgException e) {
            return MsgResponse.valueOfError(e.getErrorCode(), e.getErrorMsg());
        }
        // A blank reply leaves nothing to pass on, so it is answered as an error with a fixed
        // code.
        if (StringUtils.isBlank(res)) {
            return MsgResponse.valueOfError("1111", ResManager.loadKDString("税控服务器开票失败。", "BwServerIssueInvoiceImpl_1", "imc-sim-common"));
        }
        // valueOfError builds a response from any code and message; here it carries the SUCCESS
        // code.
        MsgResponse msgResponse = MsgResponse.valueOfError(ErrorType.SUCCESS.getCode(), ErrorType.SUCCESS.getName());
        msgResponse.setRespData(res);
        return msgResponse;
    }
}
