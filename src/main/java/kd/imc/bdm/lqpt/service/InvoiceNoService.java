/*
 * Hands out pre-assigned invoice numbers per seller tax number under a distributed lock. A request
 * first reuses any sent-back number, then takes the next free number from the stored segments, and
 * only when all segments are exhausted applies to the platform for a new segment and tries again.
 * Every number handed out is recorded in the number entity as held; sendBack and invoiceSuccess
 * later move it to sent back or used. Callers should therefore pair each getInvoiceNo with exactly
 * one of those two calls.
 */
package kd.imc.bdm.lqpt.service;

import java.math.BigInteger;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.model.request.base.InvoiceNoApplyRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.InvoiceNoApplyResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票号码（预赋码）：the tax platform hands a seller a segment of invoice numbers
 * (bdm_lqpt_yfm: nsrsbh, fpqshm, fpzzhm, dqhm the next one not yet handed out); the numbers handed
 * out are kept in bdm_lqpt_fphm (nsrsbh, fphm, zt: "1" held by an invoice, "2" used, "0" sent back,
 * handed out again first).
 */
public class InvoiceNoService {

    private static final Log LOG = LogFactory.getLog(InvoiceNoService.class);

    public static final String SEGMENT_ENTITY = "bdm_lqpt_yfm";
    public static final String NUMBER_ENTITY = "bdm_lqpt_fphm";

    /** Numbers applied for at a time unless setting "bdm_lqpt"/"yfmsl" says otherwise. */
    private static final int APPLY_COUNT = 100;

    /** A number for the seller's invoice of that issue time, or null when none could be had. */
    public String getInvoiceNo(String taxNo, Date issueTime, String specialType) {
        // The lock name includes the tax number, so sellers never block each other, while two
        // allocations for the same seller are serialised and cannot take the same number.
        try (DLock lock = DLock.create("bdm_lqpt_invoiceno_" + taxNo, "发票号码分配")) {
            // Waits up to 5000 ms; on timeout it gives null, the same result as having no number
            // at all.
            if (!lock.tryLock(5000)) {
                return null;
            }
            // Numbers sent back are reused before any segment advances, so gaps left by abandoned
            // invoices are filled first.
            DynamicObject sentBack = BusinessDataServiceHelper.loadSingle(NUMBER_ENTITY, "fphm,zt",
                    new QFilter("nsrsbh", "=", taxNo).and("zt", "=", "0").toArray());
            if (sentBack != null) {
                sentBack.set("zt", "1");
                ImcSaveServiceHelper.save(sentBack);
                return sentBack.getString("fphm");
            }
            String invoiceNo = nextOfSegments(taxNo);
            // Applies to the platform only when every stored segment is exhausted, then reads the
            // segments again to pick up the one just saved.
            if (invoiceNo == null && applySegment(taxNo, issueTime, specialType)) {
                invoiceNo = nextOfSegments(taxNo);
            }
            // Marks the number as held so that it is not treated as free while its invoice is
            // being issued.
            if (invoiceNo != null) {
                setStatus(taxNo, invoiceNo, "1");
            }
            return invoiceNo;
        }
    }

    /** A number held but not used goes back, to be handed out again. */
    public void sendBack(String taxNo, String invoiceNo) {
        setStatus(taxNo, invoiceNo, "0");
    }

    /** The number is on an issued invoice. */
    public void invoiceSuccess(String taxNo, String invoiceNo) {
        setStatus(taxNo, invoiceNo, "2");
    }

    /**
     * Scans the seller's segments and returns the first whose current number is still within its
     * end. It stores the following number as the new current one, padded with zeros to the start
     * number's width. For example, start 00000001, current 00000009 and end 00000010 return
     * 00000009 and store 00000010; the next call returns 00000010, and after that the segment is
     * skipped. Exhausted segments are kept, not deleted, and null means none has a number left.
     */
    private String nextOfSegments(String taxNo) {
        for (DynamicObject segment : BusinessDataServiceHelper.load(SEGMENT_ENTITY, "fpqshm,fpzzhm,dqhm",
                new QFilter("nsrsbh", "=", taxNo).toArray())) {
            String start = segment.getString("fpqshm");
            // A blank current number means the segment is untouched, so counting begins at its
            // start number.
            BigInteger next = new BigInteger(StringUtils.defaultIfBlank(segment.getString("dqhm"), start));
            if (next.compareTo(new BigInteger(segment.getString("fpzzhm"))) <= 0) {
                segment.set("dqhm", StringUtils.leftPad(next.add(BigInteger.ONE).toString(), start.length(), '0'));
                ImcSaveServiceHelper.save(segment);
                return StringUtils.leftPad(next.toString(), start.length(), '0');
            }
        }
        return null;
    }

    /**
     * Applies for a new segment for the seller and saves it with its current number set to the
     * start. It returns false, after logging the platform's description, when the call fails or
     * carries no data.
     */
    private boolean applySegment(String taxNo, Date issueTime, String specialType) {
        InvoiceNoApplyRequest request = new InvoiceNoApplyRequest();
        request.setNsrsbh(taxNo);
        request.setKprq(DateUtils.format(issueTime, "yyyy-MM-dd HH:mm:ss"));
        request.setTdys(specialType);
        String count = ImcConfigUtil.getValue("bdm_lqpt", "yfmsl");
        // A missing or non-digit setting falls back to 100.
        request.setSl(StringUtils.isNumeric(count) ? Integer.parseInt(count) : APPLY_COUNT);
        LqptResponse response = new LqptService().send(request);
        if (!response.success() || response.getData() == null) {
            LOG.info(String.format("税号[%s]申领发票号码失败：%s", taxNo, response.getDescription()));
            return false;
        }
        InvoiceNoApplyResponse segment = (InvoiceNoApplyResponse) response.getData();
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(SEGMENT_ENTITY);
        record.set("nsrsbh", taxNo);
        record.set("fpqshm", segment.getFpqshm());
        record.set("fpzzhm", segment.getFpzzhm());
        record.set("dqhm", segment.getFpqshm());
        ImcSaveServiceHelper.save(record);
        return true;
    }

    /**
     * Creates the number's record the first time and otherwise overwrites its state, so repeated
     * calls simply leave the latest state.
     */
    private static void setStatus(String taxNo, String invoiceNo, String status) {
        DynamicObject number = BusinessDataServiceHelper.loadSingle(NUMBER_ENTITY, "fphm,zt",
                new QFilter("nsrsbh", "=", taxNo).and("fphm", "=", invoiceNo).toArray());
        if (number == null) {
            number = BusinessDataServiceHelper.newDynamicObject(NUMBER_ENTITY);
            number.set("nsrsbh", taxNo);
            number.set("fphm", invoiceNo);
        }
        number.set("zt", status);
        ImcSaveServiceHelper.save(number);
    }
}
