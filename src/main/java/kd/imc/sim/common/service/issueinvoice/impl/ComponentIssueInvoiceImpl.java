/*
 * Issues an invoice through the device component. The remark is adjusted and the invoice with its
 * rows is converted to JSON. That JSON is wrapped in a ComponentRequest with the open-invoice
 * operation type, the device number and the seller's tax number. The request is posted to the URL
 * the helper resolves for that device, and the component's answer is turned into a MsgResponse.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.constant.ComponentInterfaceTypeEnum;
import kd.imc.bdm.common.constant.EquipmentType;
import kd.imc.bdm.common.dto.ComponentRequest;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;

/**
 * 组件开票实现类: the issuing device component issues the invoice on the tax device it names (jqbh).
 */
public class ComponentIssueInvoiceImpl implements IIssueInvoice {

    private static final Log LOG = LogFactory.getLog(ComponentIssueInvoiceImpl.class);

    @Override
    public boolean support(DynamicObject invoice) {
        return EquipmentType.isComponent(invoice.getString("issuesource"));
    }

    /** SUCCESS with the component's data (code, number, issue time) as respData; a refusal as its code and description. */
    @Override
    public MsgResponse issue(DynamicObject invoice) {
        InvoiceUtils.cutTaxControlRemark(invoice);
        JSONObject invoiceJson = new JSONObject();
        DynamicObjectUtil.dynamicObject2JsonContainItems(invoice, invoiceJson);
        String jqbh = invoice.getString("jqbh");
        // jqbh is used twice, inside the request and to resolve the component URL, so both point
        // at the same device.
        ComponentRequest request = new ComponentRequest(ComponentInterfaceTypeEnum.INVOICE_OPEN.getCzlx(), invoiceJson, jqbh, invoice.getString("salertaxno"));
        ComponentResponse<JSONObject> response;
        try {
            // Only a MsgException is turned into an error response; any other exception reaches
            // the caller.
            response = ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl(jqbh), JSONObject.toJSONString(request), JSONObject.class);
        } catch (MsgException e) {
            return MsgResponse.valueOfError(e.getErrorCode(), e.getErrorMsg());
        }
        // Logged before the success check, so refusals and successes both leave the reply data in
        // the log.
        LOG.info(String.format("流水号：%s,设备编号：%s,组件开票返回:%s", invoice.getString("orderno"), jqbh, response.getSjd()));
        if (!response.success()) {
            // A refusal keeps the component's own error code and description.
            return MsgResponse.valueOfError(response.getErrcode(), response.getDescription());
        }
        // The SUCCESS response carries the component's description as its message and its sjd data
        // unchanged as respData.
        MsgResponse msgResponse = MsgResponse.valueOfError(ErrorType.SUCCESS.getCode(), response.getDescription());
        msgResponse.setRespData(response.getSjd());
        return msgResponse;
    }
}
