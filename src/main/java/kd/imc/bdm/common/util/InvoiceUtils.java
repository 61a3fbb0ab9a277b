package kd.imc.bdm.common.util;

import kd.imc.bdm.common.constant.InvoiceType;

/**
 * Classification of invoices by their invoice type code.
 */
public class InvoiceUtils {

    /** An all-electronic vehicle invoice, paper or electronic form. */
    public static boolean isAllEVehicleInv(String invoiceType) {
        return InvoiceType.ALL_E_VEHICLE_NORMAL.getTypeCode().equals(invoiceType)
                || InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getTypeCode().equals(invoiceType);
    }

    /** A fully digital (all-electronic) invoice of any kind. */
    public static boolean isAllEInvoice(String invoiceType) {
        return InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(invoiceType) || InvoiceType.ALL_E_NORMAL.getTypeCode().equals(invoiceType)
                || isAllEVehicleOrAllEUsedCar(invoiceType);
    }

    /** An all-electronic vehicle or used-car invoice, paper or electronic form. */
    public static boolean isAllEVehicleOrAllEUsedCar(String invoiceType) {
        return isAllEVehicleInv(invoiceType) || InvoiceType.ALL_E_PAPER_USED_CAR.getTypeCode().equals(invoiceType)
                || InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getTypeCode().equals(invoiceType);
    }
}
