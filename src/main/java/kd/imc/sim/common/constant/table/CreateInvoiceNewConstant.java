package kd.imc.sim.common.constant.table;

/**
 * 开具原票切蓝票常量
 */
public class CreateInvoiceNewConstant {
    /**
     * 操作方法 修改单据金额
     */
    public static final String UPDATE_INVOICE_TOTAL_AMOUNT = "updateBillTotalAmount";
    /**
     * 本地缓存key 保存开票申请单FID
     */
    public static final String RED_INVOICE_FID_CAHE = "redInvoiceFid";
}
