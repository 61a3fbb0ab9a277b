/*
 * Shared helpers for channels that send the invoice to a remote issuing server. rewriteInvoice
 * prepares the rows, and copyBlueExtraItems fills a red invoice's extra entry from its blue
 * invoice. warpResponseData enriches the answer and records issues that are accepted but still
 * pending in the async issue entity, keyed by order number, so the result can be fetched later.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the channels that hand the invoice to a server issuing on the seller's behalf
 * (trusteeship, e-invoice service, tax platform): the request side is made ready by rewriteInvoice,
 * the answer is wrapped by warpResponseData.
 */
public abstract class AbstractTGIssueInvoiceImpl implements IIssueInvoice {

    /** Async issue records: one per order number while its result is awaited (deleted when stored). */
    public static final String ASYNC_ISSUE_ENTITY = "sim_async_issue_invoice";

    /**
     * Named after the concrete subclass, so each channel's log lines carry its own class name.
     */
    protected final Log log = LogFactory.getLog(getClass());

    /**
     * Numbers the item rows (seq 1..n) and fills a row's tax-inclusive amount (taxamount) from its
     * amount and tax where it is missing, as the issuing server reads them.
     */
    protected void rewriteInvoice(DynamicObject invoice) {
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        for (int i = 0; i < items.size(); i++) {
            DynamicObject item = items.get(i);
            // Numbering follows the collection's current order and overwrites any existing seq,
            // giving rows 1..n with no gaps.
            item.set("seq", i + 1);
            // Only a zero amount is filled, and compareTo ignores scale, so 0.00 counts as zero;
            // for example amount 100 and tax 13 give taxamount 113.
            if (item.getBigDecimal("taxamount").compareTo(BigDecimal.ZERO) == 0) {
                item.set("taxamount", item.getBigDecimal("amount").add(item.getBigDecimal("tax")));
            }
        }
    }

    /**
     * Wraps the channel's answer: an issued (SUCCESS) or accepted (SUBMITED) answer gets the order
     * number and the issue channel into its respData. An accepted one also leaves an async issue record
     * (order number, seller, channel, serial number, invoice number) from which the result is fetched
     * later; a failure is left as it is.
     */
    protected void warpResponseData(DynamicObject invoice, MsgResponse msgResponse, String issueChannel) {
        String code = msgResponse.getErrorCode();
        // Only SUCCESS and SUBMITED answers are enriched; every other code returns with the
        // response untouched.
        if (!ErrorType.SUCCESS.getCode().equals(code) && !ErrorType.SUBMITED.getCode().equals(code)) {
            return;
        }
        // A blank respData starts an empty object; fields the channel already sent are kept, and
        // orderno and issuechannel are added or replaced.
        JSONObject data = StringUtils.isBlank(msgResponse.getRespData()) ? new JSONObject()
                : JSONObject.parseObject(msgResponse.getRespData());
        data.put("orderno", invoice.getString("orderno"));
        data.put("issuechannel", issueChannel);
        // Written back before the async record is handled, so a SUCCESS answer is complete at this
        // point.
        msgResponse.setRespData(data.toJSONString());
        if (ErrorType.SUBMITED.getCode().equals(code)) {
            // One record per order number: an existing record is reloaded and updated rather than
            // a second one being added.
            QFilter filter = new QFilter("orderno", "=", invoice.getString("orderno"));
            DynamicObject record = BusinessDataServiceHelper.loadSingle(ASYNC_ISSUE_ENTITY,
                    "id,orderno,createtime,salertaxno,invoicetype,issuechannel,govorderno,invoiceno", filter.toArray());
            if (record == null) {
                // orderno and createtime are set only when the record is created, so createtime
                // keeps the time of the first submission.
                record = BusinessDataServiceHelper.newDynamicObject(ASYNC_ISSUE_ENTITY);
                record.set("orderno", invoice.getString("orderno"));
                record.set("createtime", new Date());
            }
            record.set("salertaxno", invoice.getString("salertaxno"));
            record.set("invoicetype", invoice.getString("invoicetype"));
            record.set("issuechannel", issueChannel);
            record.set("govorderno", invoice.getString("govorderno"));
            // The invoice number from the answer wins; the invoice's own number is used when the
            // answer has none or a blank one.
            record.set("invoiceno", StringUtils.defaultIfBlank(data.getString("invoiceno"), invoice.getString("invoiceno")));
            ImcSaveServiceHelper.save(record);
        }
    }

    /**
     * A red invoice issued without extra elements takes its blue invoice's: the blue rows are copied
     * onto the red invoice's "extra" entry, so the stored red invoice shows what was sent.
     */
    protected static void copyBlueExtraItems(DynamicObject invoice, DynamicObjectCollection blueExtraItems) {
        DynamicObjectCollection extra = invoice.getDynamicObjectCollection("extra");
        // Cleared first, so rows from an earlier copy or the red invoice's own rows never mix with
        // the blue ones.
        extra.clear();
        for (DynamicObject blueItem : blueExtraItems) {
            DynamicObject row = extra.addNew();
            for (String name : blueItem.getDataEntityType().getPropertyNames()) {
                // Every property except id is copied, so each new row keeps the key that addNew
                // gave it.
                if (!"id".equals(name)) {
                    row.set(name, blueItem.get(name));
                }
            }
        }
    }
}
