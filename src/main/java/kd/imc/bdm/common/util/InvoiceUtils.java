package kd.imc.bdm.common.util;

import java.util.EnumSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.constant.InvoiceType;

/**
 * Classification of invoices by their invoice type code.
 */
public class InvoiceUtils {

    private static final Set<InvoiceType> SPECIAL = EnumSet.of(InvoiceType.PAPER_SPECIAL_INVOICE,
            InvoiceType.ELECTRICAL_SPECIAL_INVOICE, InvoiceType.ALL_E_SPECIAL);
    private static final Set<InvoiceType> NORMAL = EnumSet.of(InvoiceType.PAPER_NOMAL_INVOICE, InvoiceType.PAPER_VOLUME_INVOICE,
            InvoiceType.ELECTRICAL_NORMAL_INVOICE, InvoiceType.ALL_E_NORMAL);
    private static final Set<InvoiceType> ALL_E = EnumSet.of(InvoiceType.ALL_E_SPECIAL, InvoiceType.ALL_E_NORMAL,
            InvoiceType.ALL_E_VEHICLE_NORMAL_ELE, InvoiceType.ALL_E_PAPER_USED_CAR_ELE, InvoiceType.ALL_E_VEHICLE_NORMAL,
            InvoiceType.ALL_E_PAPER_USED_CAR);

    /** An all-electronic vehicle invoice, paper or electronic form. */
    public static boolean isAllEVehicleInv(String invoiceType) {
        return InvoiceType.ALL_E_VEHICLE_NORMAL.getTypeCode().equals(invoiceType)
                || InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode().equals(invoiceType);
    }

    /** An all-electronic vehicle or used-car invoice, paper or electronic form. */
    public static boolean isAllEVehicleOrAllEUsedCar(String invoiceType) {
        return isAllEVehicleInv(invoiceType) || InvoiceType.ALL_E_PAPER_USED_CAR.getTypeCode().equals(invoiceType)
                || InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getTypeCode().equals(invoiceType);
    }

    /** A VAT special invoice: paper, electronic or all-electronic. */
    public static boolean isSpecialInvoice(String invoiceType) {
        return is(SPECIAL, invoiceType);
    }

    /** A VAT normal invoice: paper, roll, electronic or all-electronic. */
    public static boolean isNormalInvoice(String invoiceType) {
        return is(NORMAL, invoiceType);
    }

    /** An invoice of the all-electronic (数电) system, of any kind and form. */
    public static boolean isAllEInvoice(String invoiceType) {
        return is(ALL_E, invoiceType);
    }

    /** A red tax-control special invoice, which is issued against red information (its rows come from there). */
    public static boolean isRedInfo(DynamicObject invoice) {
        return invoice.getBigDecimal("totalamount").signum() < 0 && isSpecialInvoice(invoice.getString("invoicetype"));
    }

    /** Cuts the remark of a tax-control invoice to the 230 GBK bytes the tax-control devices take. */
    public static void cutTaxControlRemark(DynamicObject invoice) {
        if (!isAllEInvoice(invoice.getString("invoicetype"))) {
            invoice.set("remark", GBKUtils.cutGBKString(invoice.getString("remark"), 230));
        }
    }

    private static boolean is(Set<InvoiceType> types, String invoiceType) {
        return types.stream().anyMatch(type -> type.getTypeCode().equals(invoiceType));
    }
}
