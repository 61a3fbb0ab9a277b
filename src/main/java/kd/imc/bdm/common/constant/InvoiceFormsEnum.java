/*
 * Copy counts of paper invoices, held as the description strings "2", "3", "5" and "6"; UNKNOWN
 * stands for any other count.
 */
package kd.imc.bdm.common.constant;

/**
 * 联次 of a paper invoice (invoicecopy): the description is the number of forms; UNKNOWN has an
 * empty description.
 */
public enum InvoiceFormsEnum {
    TWOFORMS("2"), THREEFORMS("3"), FIVEFORMS("5"), SIXFORMS("6"), UNKNOWN("");

    private final String desc;

    InvoiceFormsEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
