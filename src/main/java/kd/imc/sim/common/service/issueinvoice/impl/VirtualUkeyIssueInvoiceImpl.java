/*
 * Sends a virtual-key invoice to the e-invoice service and gets the result later.
 * AllEleIssueInvoiceImpl builds the request DTO, which is posted under the seller's tax number. An
 * accepted answer becomes a SUBMITED response that warpResponseData enriches and records as an
 * async issue under the channel virtual.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.constant.EquipmentType;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueResponseDTO;

/**
 * 虚拟UKey开票实现类: the invoice of a virtual key goes to the e-invoice service in the e-invoice
 * request form; the result is fetched later, and its files are marked as issued by the "virtual" channel.
 */
public class VirtualUkeyIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {

    @Override
    public boolean support(DynamicObject invoice) {
        return EquipmentType.isVirtualUkey(invoice.getString("issuesource"));
    }

    /** SUBMITED with the service's serial number kept as govorderno; the service's refusal as its code and description. */
    @Override
    public MsgResponse issue(DynamicObject invoice) {
        AllEleIssueRequestDTO request = AllEleIssueInvoiceImpl.buildIssueInvoide(invoice);
        // The check skips serialising the whole request when info logging is off.
        if (log.isInfoEnabled()) {
            log.info(String.format("虚拟UKey流水号[%s]开票请求数据[%s]", invoice.getString("orderno"), JSONObject.toJSONString(request)));
        }
        AllEleResponseDTO<AllEleIssueResponseDTO> response = AllEleServiceHelper.doPost(invoice.getString("salertaxno"), request, AllEleIssueResponseDTO.class);
        if (!response.getSuccess()) {
            return MsgResponse.valueOfError(response.getErrcode(), response.getDescription());
        }
        // Set before warpResponseData, which copies govorderno from the invoice into the async
        // record; swapping these lines would leave the serial number out of the record.
        invoice.set("govorderno", response.getData().getSerialNo());
        MsgResponse msgResponse = MsgResponse.valueOfError(ErrorType.SUBMITED.getCode(), ErrorType.SUBMITED.getName());
        // The SUBMITED code makes warpResponseData save or update the async issue record for this
        // order number.
        warpResponseData(invoice, msgResponse, "virtual");
        return msgResponse;
    }
}
