/*
 * Holds the taxedtype codes as strings and answers whether a code is one of the deduction kinds.
 * Codes are compared as exact strings, so "2" and "02" are different types and a null code matches
 * none of them.
 */
package kd.imc.sim.common.model.invoice;

/**
 * 征税方式: the taxedtype values of an invoice. The first three are the tax-control codes; the
 * fully digital invoice adds the reduced taxation and the two kinds of deduction, whose codes are
 * the ones the tax platform takes as 差额征税类型.
 */
public enum TaxedTypeEnum {
    /** 普通征税 */
    normal("0"),
    /** 减按征税 */
    subtract("1"),
    /** 差额征税 */
    deduction("2"),
    /** 减按征税（数电） */
    all_e_reduced_tax("3"),
    /** 差额征税-全额开票 */
    all_e_deduction_full("01"),
    /** 差额征税-差额开票 */
    all_e_deduction("02");

    private final String value;

    TaxedTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Any kind of 差额征税, tax-control or fully digital. */
    public static boolean deduction(String taxedType) {
        // Returns true for the tax-control "2" and for both fully digital codes "01" and "02". The
        // codes "1" and "3" are reduced taxation, not deduction.
        return deduction.value.equals(taxedType) || alleTaxedTypeDeduction(taxedType);
    }

    /** One of the two fully digital kinds of 差额征税. */
    public static boolean alleTaxedTypeDeduction(String taxedType) {
        return all_e_deduction.value.equals(taxedType) || all_e_deduction_full.value.equals(taxedType);
    }
}
