/*
 * Collects the string keys and coded values used by the historical invoice data import feature:
 * form identifiers, field keys of the import header and its entry rows, and the code values stored
 * in its choice and status fields. The class holds no state or logic. Callers compare stored
 * values against these constants, so changing any string changes which form, field or stored code
 * it refers to. Nested classes group the codes for each field, and several groups reuse the same
 * digit strings with different meanings.
 */
package kd.imc.sim.common.constant;

public class HistoryInvoiceDataImportConstant {
    public static final String POP_FORM_ID = "sim_his_inv_data_imp_pop";
    public static final String DATA_FORM_ID = "sim_his_inv_data_import";

    public static final String CONFIG_FORM_ID = "sim_his_inv_data_imp_conf";

    public static final String BASE_DATA_ID = "fbasedataId";


    //主表字段

    public static final String BILLNO = "billno";
    public static final String ORG = "org";

    public static final String INVOICE_DATE = "invoicedate";
    public static final String ISSUE_ACCOUNT = "issueaccount";
    public static final String EP_INFO = "epinfo";
    public static final String EXECUTION_STATUS = "executionstatus";
    public static final String IMPORT_STATUS = "importstatus";
    public static final String DATA_TYPE = "datatype";
    public static final String INVOICE_TYPE = "invoicetype";
    public static final String IMPORT_METHOD = "importmethod";
    public static final String DOWNLOAD_CHANNEL = "downloadchannel";
    public static final String TIME_UNIT = "timeunit";
    public static final String FILE_HASH = "filehash";
    public static final String TOTAL_NUM = "totalnum";
    public static final String SUCCESS_NUM = "successnum";
    public static final String CREATOR = "creator";
    public static final String CREATETIME = "createtime";

    public static final String BILL_STATUS = "billstatus";
    public static final String ATTACHMENT_PANEL = "attachmentpanel";
    /**
     * Key of the entry collection. The field keys of its rows are in Item, not among the header
     * keys above.
     */
    public static final String ENTRY_ENTITY = "entryentity";
    public static final String FIELD_INVOICE_DATA = "invoicedata";
    public static final String FIELD_INVOICE_STATUS = "invoicestatus";
    public static final String FIELD_INVOICE_FILE = "invoicefile";

    public static final String AUTO_TASK_QUERY_FIELDS = "id,type,enable,submitstatus";

    /**
     * The leading and trailing commas let a search for a comma-wrapped code such as ",007," match
     * only a whole entry, so ",07," finds nothing. A new type must be added between commas in the
     * same way.
     */
    public static final String ALL_INVOICE_TYPE = ",026,028,007,004,10xdp,08xdp,";

    public static final String FLEX_ACCOUNT = "flexaccount";
    /**
     * If this is used as a page size, 450 records take three pages of 200, 200 and 50.
     */
    public static final int PAGE_SIZE=200;


    /**
     * Every entry-row key carries a "detail" prefix. This keeps row fields such as detailtotalnum
     * distinct from header fields such as totalnum.
     */
    public static class Item{
        public static final String DETAIL_TASK_NO = "detailtaskno";
        public static final String DETAIL_INVOICE_CODE = "detailinvoicecode";
        public static final String DETAIL_INVOICE_NO = "detailinvoiceno";
        public static final String DETAIL_INVOICE_TYPE = "detailinvoicetype";
        public static final String DETAIL_INVOICE_DATE = "detailinvoicedate";
        public static final String DETAIL_TOTAL_NUM = "detailtotalnum";
        public static final String DETAIL_SUCCESS_NUM = "detailsuccessnum";
        public static final String DETAIL_EXECUTION_STATUS = "detailexecutionstatus";
        public static final String DETAIL_FAIL_REASON = "detailfailreason";
        public static final String DETAIL_FAIL_REASON_TAG = "detailfailreason_tag";
    }
    /**
     * Codes stored in IMPORT_METHOD. They are the same digits as DataTypeEnum but belong to a
     * separate field.
     */
    public static class ImportMethodEnum{
        public static final String INTERFACE = "1";
        public static final String FILE = "2";
        public static final String INVOICE_FILE = "3";
    }

    /**
     * Six execution states, coded 0 to 5. PARTIALLY_SUCCESS is "3" here but "2" in
     * ImportStatusEnum, so a value must be compared against the group that matches the field it
     * came from.
     */
    public static class ExecutionStatusEnum {
        public static final String AWAIT_PROCESS = "0";
        public static final String PRE_PROCESS = "1";
        public static final String IN_PROGRESS = "2";
        public static final String PARTIALLY_SUCCESS = "3";
        public static final String FULLY_SUCCESS = "4";
        public static final String FULLY_FAIL = "5";
    }


    /**
     * Holds only final outcomes, coded 1 to 3, with no waiting or running states. FULLY_FAIL is
     * "3" here but "5" in ExecutionStatusEnum.
     */
    public static class ImportStatusEnum{
        public static final String FULLY_SUCCESS = "1";
        public static final String PARTIALLY_SUCCESS = "2";
        public static final String FULLY_FAIL = "3";
    }

    public static class DataTypeEnum{
        public static final String INVOICE_DATA = "1";
        public static final String INVOICE_STATUS = "2";
        public static final String INVOICE_FILE = "3";
    }

    /**
     * Codes stored in DOWNLOAD_CHANNEL. Only two values are defined.
     */
    public static class DownloadChannelEnum{
        public static final String LE_QI = "1";
        public static final String RPA = "2";
    }

    /**
     * Codes stored in TIME_UNIT. "1" here and "1" in other groups mean unrelated things.
     */
    public static class TimeUnitEnum{
        public static final String YEAR = "1";
        public static final String MONTH = "2";
    }
    public static class ApplicantEnum{
        public static final String SELLER = "1";
        public static final String BUYER = "2";
    }

    /**
     * Keys for a separate form with its own form id. Several of them (billno, org, invoicedate,
     * issueaccount, invoicetype, downloadchannel, executionstatus) repeat the values of the outer
     * header keys, so the same field key exists on both forms.
     */
    public static class HistoryInvoiceStatus{
        public static final String DATA_FORM_ID = "sim_his_inv_data_imp_st";
        public static final String BILLNO = "billno";

        public static final String ORG = "org";

        public static final String INVOICE_DATE = "invoicedate";
        public static final String ISSUE_ACCOUNT = "issueaccount";
        public static final String INVOICE_TYPE = "invoicetype";
        public static final String INVOICE_CODE = "invoicecode";
        public static final String INVOICE_NO = "invoiceno";
        public static final String DOWNLOAD_CHANNEL = "downloadchannel";
        public static final String BUYER_TAX_NO = "buyertaxno";
        public static final String SELLER_TAX_NO = "salertaxno";
        public static final String EXECUTION_STATUS = "executionstatus";
        public static final String FAIL_REASON = "failreason";
        public static final String KEY_LABEL = "keylabel";

        public static final String IMPORT_ENTRY_ID = "importentryid";
        public static final String INVOICE_ID = "invoiceid";
        public static final String BATCH_NO = "batchno";
        public static final String SPECIAL_TYPE = "specialtype";
        public static final String ALL_E_TAX_INVOICE_NO = "alletaxinvoiceno";
    }
}
