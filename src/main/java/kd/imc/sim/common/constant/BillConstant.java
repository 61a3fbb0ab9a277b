package kd.imc.sim.common.constant;

/**
 * Values of original bills and the invoices made from them.
 */
public class BillConstant {

    /** Goods name of the summary row of an invoice whose items are on a list; it has no goods code. */
    public static final String TIP_ITEM_DETAIL = "(详见销货清单)";
}
