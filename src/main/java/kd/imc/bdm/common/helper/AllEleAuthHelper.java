/*
 * Answers two questions about e-invoice use: whether a stored flag marks an e-paper invoice, and
 * whether a seller's paper VAT invoice should be issued through the e-invoice system. The second
 * one rests on the account lookup at the end of the class.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.util.PropertieUtil;

/**
 * E-invoice (数电) accounts of a seller and paper invoices issued through the e-invoice system.
 */
public class AllEleAuthHelper {

    /** The flag "iselepaper" marks a paper invoice issued through the e-invoice system. */
    public static boolean isElePaper(Object iselepaper) {
        // Compares toString() against "1" and "true", so a Boolean TRUE, an Integer 1 or either
        // string counts as true. Null, "0", "Y" and "TRUE" in upper case all give false.
        return iselepaper != null && ("1".equals(iselepaper.toString()) || "true".equals(iselepaper.toString()));
    }

    /**
     * A paper VAT invoice (special or normal) of a seller with an e-invoice account is issued
     * through the e-invoice system.
     */
    public static boolean elePaperSetValue(String taxNo, String invoiceType) {
        // The invoice-type test comes first, so the short circuit skips the database lookup for
        // any type other than paper special or paper normal.
        return (InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(invoiceType)
                || InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode().equals(invoiceType))
                && getAccountByTaxNo(taxNo) != null;
    }

    /** The seller's e-invoice accounts (bdm_einvoice_account, rows in "entryentity"), or null. */
    public static DynamicObject getAccountByTaxNo(String taxNo) {
        // Loads every property PropertieUtil lists for the entity, filtered on the tax number. The
        // result is null when the seller has no account record.
        return BusinessDataServiceHelper.loadSingle("bdm_einvoice_account",
                PropertieUtil.getAllPropertiesSplitByComma("bdm_einvoice_account", true), new QFilter("taxno", "=", taxNo).toArray());
    }
}
