/*
 * Holds the string keys of the invoicing batch form and its item rows, and the text codes stored
 * in its status and operation fields. The nested classes group these values: batch status codes,
 * item process codes, operation names, and the keys of each item row.
 */
package kd.imc.sim.common.constant.table;

/**
 * 开票批次常量
 */
public class BillBatchConstant {
    /**单据标识*/
    public static final String FORM_ID = "sim_bill_batch";
    /**批次号*/
    public static final String BATCHNO = "batchno";
    /**创建时间*/
    public static final String CREATEDATE = "createdate";
    /**创建人*/
    public static final String CREATER = "creater";
    /**发票数量*/
    public static final String BILLCOUNT = "billcount";
    /**校验状态*/
    public static final String BATCHSTATUS = "batchstatus";
    /**traceid*/
    public static final String TRACEID = "traceid";
    /**修改时间*/
    public static final String MODIFYDATE = "modifydate";
    /**操作*/
    public static final String OPERATE = "operate";
    /**json配置参数*/
    public static final String JSONCONFIG = "jsonconfig";
    /**组织id*/
    public static final String ORGID = "orgid";
    /**销售方名称*/
    public static final String SALERNAME = "salername";
    /**销售方税号*/
    public static final String SALERTAXNO = "salertaxno";
    /**处理结果*/
    public static final String BATCHRESULT = "batchresult";
    /**申请时间*/
    public static final String TASKTIME = "tasktime";
    /**扩展字段*/
    public static final String BILLFORMID = "billformid";
    /**匹配单*/
    public static final String MATCHBILLID = "matchbillid";

    /**
     * Batch-level codes are text, so compare them with equals. The same text can mean something
     * else in ItemProcessStatus: "1" is processing here but success there. Only this class has a
     * partial code ("3").
     */
    public static class BatchStatus{
        /**
         * 待处理
         */
        public static final String WAIT = "0";
        /**
         * 处理中
         */
        public static final String PROCESSING = "1";
        /**
         * 处理成功
         */
        public static final String SUCCESS = "2";
        /**
         * 部分处理
         */
        public static final String PART_SUCCESS = "3";
        /**
         * 处理失败
         */
        public static final String FAIL = "-1";
    }

    /**
     * Item-level codes cover only wait ("0"), success ("1") and fail ("-1"), with no processing or
     * partial state. A value read from an item row must not be checked against BatchStatus, where
     * "1" means processing.
     */
    public static class ItemProcessStatus{
        /**
         * 待处理
         */
        public static final String WAIT = "0";
        /**
         * 成功
         */
        public static final String SUCCESS = "1";
        /**
         * 失败
         */
        public static final String FAIL = "-1";
    }

    /**
     * Operation values are words rather than numeric codes. String.equals compares them
     * case-sensitively, so "createMatch" must keep its capital M.
     */
    public static class Operate{
        /**发票开具*/
        public static final String ISSUE = "issue";
        /**发票匹配*/
        public static final String MATCH = "match";
        /**新建匹配单*/
        public static final String CREATE_MATCH = "createMatch";
    }

    /**
     * Keys for each item row of a batch. BILLNO has the same text, "billno", as
     * MatchBillConstant.BILL_NO, so both classes refer to a key of the same name.
     */
    public static class Item{
        /**账单ID*/
        public static final String BILLID="billid";
        /**账单编号*/
        public static final String BILLNO="billno";
        /**处理结果*/
        public static final String RESULT="result";

        /**购方名称*/
        public static final String BUYERNAME = "buyername";
        /**购方税号*/
        public static final String BUYERTAXNO = "buyertaxno";
        /**发票金额*/
        public static final String INVOICEAMOUNT = "invoiceamount";
        /**总税额*/
        public static final String TOTALTAX = "totaltax";
        /**总金额*/
        public static final String TOTALAMOUNT = "totalamount";
        /**发票开票时间*/
        public static final String BILLCREATEDATE = "billcreatedate";
        /**处理状态*/
        public static final String PROCESSSTATUS = "processstatus";

    }

}
