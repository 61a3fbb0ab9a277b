/*
 * Validates one pushed BillVo held by the instance. Each check throws a MsgException that pairs an
 * ApiErrCodeEnum code with a localized message, and returns this on success so calls chain, as in
 * new CheckBillService(bill).checkBillNO().checkTotalAmount(). The checks share only the bill.
 * checkTotalAmount also writes to it, replacing a null total with zero. checkInvoiceType reads the
 * sim_original_bill metadata, but only to give its error a readable type name.
 */
package kd.imc.sim.common.service;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.BillCheckProcessDto;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang3.StringUtils;

public class CheckBillService {

    /**
     * Used only by checkInvoiceType, to log failures of the metadata lookup.
     */
    private final Log LOGGER = LogFactory.getLog(CheckBillService.class);

    /**
     * Anchored, so the whole bill number must be one or more ASCII letters, digits, underscores or
     * hyphens.
     */
    private static final String billNoReg = "^[0-9a-zA-Z_\\-]+$";

    private BillVo bill;

    public CheckBillService(BillVo bill) {
        this.bill = bill;
    }

    /**
     * The blank test comes first, so matches() and length() never run on a null number. The length
     * limit is tested last: a 51-character number made of allowed characters fails only on length.
     */
    public CheckBillService checkBillNO() {
        if (StringUtils.isBlank(bill.getBillNo())) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILLNO_ERROR.getCode(), ResManager.loadKDString("单据编号未传入", "CheckBillService_0", "imc-sim-common", new Object[0]));
        }
        if (!bill.getBillNo().matches(billNoReg)) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILLNO_ERROR.getCode(), ResManager.loadKDString("“单据编号”只包含字母、数字和下划线。", "CheckBillService_1", "imc-sim-common", new Object[0]));
        }
        if (bill.getBillNo().length() > 50) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILLNO_ERROR.getCode(), ResManager.loadKDString("“单据编号”字符长度应小于等于50。", "CheckBillService_2", "imc-sim-common", new Object[0]));
        }
        return this;
    }

    /**
     * With invoiceTypeNeed false, neither the presence check nor the type check runs, and any
     * type, even blank, passes.
     */
    public CheckBillService checkInvoiceType(BillCheckProcessDto process) {
        // 扫码开票的单据不在此校验发票种类
        if (BillHelper.isBillFromQrScan(bill.getBillSource())) {
            return this;
        }
        boolean invoiceTypeNeed = process.getInvoiceTypeNeed();
        if (invoiceTypeNeed && StringUtils.isBlank(bill.getInvoiceType())) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_INVOICETYPE_ERROR.getCode(), ResManager.loadKDString("“发票种类”未传入。", "CheckBillService_3", "imc-sim-common", new Object[0]));
        }

        // A type fails when it has no Hx code, or when it equals the paper vehicle invoice type
        // code, which is rejected whatever its Hx mapping.
        if (invoiceTypeNeed && (InvoiceType.getTypeCodeHx(bill.getInvoiceType()) == null || InvoiceType.PAPER_VEHICLE_INVOICE.getTypeCode().equals(bill.getInvoiceType()))) {
            String invoiceTypeName = null;
            // The lookup only chooses the wording of the error. Any exception here is logged and
            // dropped, and the method still throws below.
            try {
                // 获取开票申请单元数据
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("sim_original_bill");
                DynamicProperty property = mainEntityType.getProperty("invoicetype");
                if (property instanceof ComboProp) {
                    ComboProp comboProp = (ComboProp) property;
                    List<ValueMapItem> comboItems = comboProp.getComboItems();
                    // 查找匹配的名称
                    invoiceTypeName = comboItems.stream()
                            .filter(item -> bill.getInvoiceType().equals(item.getValue()))
                            .map(item -> item.getName().getLocaleValue())
                            .findFirst()
                            .orElse(null);  // 找不到时返回 null
                } else {
                    LOGGER.warn("字段 'invoicetype' 不是 ComboProp 类型或不存在");
                }
            } catch (Exception e) {
                LOGGER.error("开票申请单中获取发票种类对应的名称异常: ", e);
            }
            // 如果返回名称则展示名称
            if (invoiceTypeName != null) {
                // Shows the display name when one was found; otherwise the fallback below shows
                // the raw type code.
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_INVOICETYPE_ERROR.getCode(), String.format(ResManager.loadKDString("不支持的发票种类“%s”。", "CheckBillService_4", "imc-sim-common", new Object[0]), invoiceTypeName));
            }
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_INVOICETYPE_ERROR.getCode(),
                    String.format(ResManager.loadKDString("不支持的发票种类“%s”。", "CheckBillService_4", "imc-sim-common", new Object[0]), bill.getInvoiceType()));
        }
        return this;
    }

    /**
     * A null or zero total is allowed only when the bill has details. A null total with no details
     * throws. A null total with two details passes, and the total becomes zero. A total of 100
     * passes with no details.
     */
    public CheckBillService checkTotalAmount() {
        if (MathUtils.isNullOrZero(bill.getTotalAmount()) && bill.getBillDetail().size() == 0) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(),
                    String.format(ResManager.loadKDString("单据编号“%s”金额为0，明细不能为空。", "CheckBillService_5", "imc-sim-common", new Object[0]), bill.getBillNo()));
        }
        if (bill.getTotalAmount() == null) {
            bill.setTotalAmount(BigDecimal.ZERO);
        }
        return this;
    }

    public CheckBillService checkBuyerProperty() {
        // Only buyer property 1, which the message calls an individual, is checked. It fails when
        // the invoice type is a special invoice, and every other value passes.
        if (bill.getBuyerProperty() == Integer.parseInt("1")) {
            if (InvoiceUtils.isSpecialInvoice(bill.getInvoiceType())) {
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(), String.format(ResManager.loadKDString("单据编号“%s”企业类型为“个人”, 不能开“专票”。", "CheckBillService_6", "imc-sim-common", new Object[0]), bill.getBillNo()));
            }
        }
        return this;
    }
}
