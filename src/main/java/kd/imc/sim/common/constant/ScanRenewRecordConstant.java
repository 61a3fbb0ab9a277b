/*
 * Names the form and its field keys for the scan renew record, which records an invoice being
 * replaced. The record holds the old, red and new invoice numbers together with buyer details and
 * amounts. The nested RenewStatus class lists the status codes for that record.
 */
package kd.imc.sim.common.constant;

/**
 * 换版记录表字段常量
 */
public class ScanRenewRecordConstant {
    /**
     * Form identifier for the record; each field constant below is a key within this form.
     */
    public static final String FORM_ID = "sim_scan_renew_record";

    public static final String BILLNO = "billno";
    public static final String BILLSTATUS = "billstatus";
    public static final String CREATOR = "creator";
    public static final String MODIFIER = "modifier";
    public static final String AUDITOR = "auditor";
    public static final String AUDITDATE = "auditdate";
    public static final String MODIFYTIME = "modifytime";
    public static final String CREATETIME = "createtime";
    public static final String ORG = "org";
    public static final String TAXAMOUNT = "taxamount";
    public static final String AMOUNT = "amount";
    public static final String TAX = "tax";
    public static final String BUYERTYPE = "buyertype";
    public static final String BUYERNAME = "buyername";
    public static final String BUYERTAXNO = "buyertaxno";
    public static final String BUYERADDR = "buyeraddr";
    public static final String BUYERTEL = "buyertel";
    public static final String BUYERBANK = "buyerbank";
    public static final String BUYERBANKACCT = "buyerbankacct";
    public static final String BUYERPHONE = "buyerphone";
    public static final String BUYEREMAIL = "buyeremail";
    public static final String REMARK = "remark";
    public static final String OLDINVOICENO = "oldinvoiceno";
    /**
     * The key is spelled exactly as the constant, "redcofirmnumber". Changing either spelling
     * changes the field key used.
     */
    public static final String REDCOFIRMNUMBER = "redcofirmnumber";
    public static final String REDINVOICENO = "redinvoiceno";
    public static final String NEWINVOICENO = "newinvoiceno";
    /**
     * Blue and red order numbers sit next to OLDINVOICENO, REDINVOICENO and NEWINVOICENO, so one
     * record can link the orders and invoices of a single replacement.
     */
    public static final String BLUEORDERNO = "blueorderno";
    public static final String REDORDERNO = "redorderno";
    public static final String BILLDATE = "billdate";
    public static final String OLDBUYERNAME = "oldbuyername";
    /**
     * Holds one of the RenewStatus codes below.
     */
    public static final String STATUS = "status";
    public static final String REASON = "reason";
    public static final String REDCONFIRMID = "redconfirmid";
    /**
     * Key linking the record to its QR scan.
     */
    public static final String QRKEY= "qrkey";
    /**
     * 换版记录表状态
     */
    public static class RenewStatus{
        /**
         * 换版成功
         */
        public static final String RENEW_STATUS_SUCCESS = "0";
        /**
         * 换版失败
         */
        public static final String RENEW_STATUS_FAIL = "3";
        /**
         * 换版终止
         */
        public static final String RENEW_STATUS_STOP = "10";
        /**
         * 换版中
         */
        public static final String RENEW_STATUS_ING = "2";

    }
}
