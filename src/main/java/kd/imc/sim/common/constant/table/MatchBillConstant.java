/*
 * Collects the form identifiers and field keys of the match bill and the forms tied to it, with
 * the text codes stored in its status fields. OriInvoice and ConfirmItem hold the keys of two
 * kinds of detail rows, and MatchItem holds the keys used for manually entered data. The other
 * nested classes hold string codes. MatchStatusEnum is the one type that pairs each code with a
 * label from MultiLangEnumBridge, and getDescByCode turns a stored code back into that label.
 */
package kd.imc.sim.common.constant.table;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 匹配单常量
 */
@SdkDeprecated
public class MatchBillConstant {
    /**
     * 单据标识
     */
    public static final String FORM_ID = "sim_match_bill";
    /**
     * 正蓝匹配单标识
     */
    public static final String POSITIVE_FORM_ID = "sim_merge_bill";
    /**
     * 匹配单关联蓝单
     */
    public static final String BILL_RELATION_FORM_ID = "sim_matchbill_relation";
    /**
     * 正蓝匹配单关联蓝单
     */
    public static final String MERGE_BILL_RELATION_FORM_ID = "sim_mergebill_relation";

    /**
     * 匹配单关联发票
     */
    public static final String INV_RELATION_FORM_ID = "sim_match_inv_relation";
    /**
     * 正蓝匹配单关联发票
     */
    public static final String MERGE_INV_RELATION_FORM_ID = "sim_merge_inv_relation";

    /**
     * 原始账单负数
     * */
    public static final String ORIGINAL_BILL_NEGATIV_FORM_ID = "sim_original_bill_negativ";
    /**
     * 所属组织
     */
    public static final String ORG = "org";
    /**
     * 单号
     */
    public static final String BILL_NO = "billno";
    /**
     * 匹配金额
     */
    public static final String MATCHAMOUNT = "matchamount";
    /**
     * 匹配税额
     */
    public static final String MATCHTAX = "matchtax";
    /**
     * 匹配总金额
     */
    public static final String MATCHTOTALAMOUNT = "matchtotalamount";
    /**
     * 匹配发票数量
     */
    public static final String MATCHINVOICENUM = "matchinvoicenum";

    /**
     * 申请发票金额
     */
    public static final String APPLYAMOUNT = "applyamount";
    /**
     * 申请发票税额
     */
    public static final String APPLYTAX = "applytax";
    /**
     * 申请发票总金额
     */
    public static final String APPLYTOTALAMOUNT = "applytotalamount";
    /**
     * 匹配规则
     */
    public static final String MATCHRULE = "matchrule";
    /**
     * 匹配类型
     *
     * @see MatchBillConstant.MatchType
     */
    public static final String MATCHTYPE = "matchtype";
    /**
     * 匹配状态
     *
     * @see MatchBillConstant.MatchStatusEnum
     */
    public static final String MATCHSTATUS = "matchstatus";
    /**
     * 备注
     */
    public static final String REMARK = "remark";
    /**
     * 匹配批次号
     */
    public static final String MATCHBATCH = "matchbatch";
    /**
     * 匹配时间
     */
    public static final String MATCHTIME = "matchtime";
    /**
     * 下推状态
     *
     * @see MatchBillConstant.PushDownStatusEnum
     */
    public static final String PUSHDOWNSTATUS = "pushdownstatus";
    /**
     * 目标单号
     */
    public static final String TBILLNO = "tbillno";
    /**
     * 来源单号
     */
    public static final String SBILLNO = "sbillno";
    /**
     * 目标单据ID
     */
    public static final String TBILLID = "tbillid";
    /**
     * 申请单据ID
     */
    public static final String SBILLID = "sbillid";
    /**
     * 匹配目标
     */
    public static final String MATCHTARGET = "matchtarget";
    /**
     * 下推发票数量
     */
    public static final String PUSHDOWNINVOICENUM = "pushdowninvoicenum";
    /**
     * 下推金额
     */
    public static final String PUSHDOWNAMOUNT = "pushdownamount";
    /**
     * 下推税额
     */
    public static final String PUSHDOWNTAX = "pushdowntax";
    /**
     * 匹配配置
     */
    public static final String MATCHCONFIG = "matchconfig";

    /**
     * 负质正冲理由
     */
    public static final String REDREASON = "redreason";
    /**
     * 匹配主税差
     */
    public static final String MATCHMAINTAXDEVIATION = "matchmaintaxdeviation";
    /**
     * 匹配总税差
     */
    public static final String MATCHTAXDEVIATION = "matchtaxdeviation";

    /**
     * INVOICES_INFO_TAG is INVOICES_INFO's text with "_tag" appended. Change both together if the
     * base key changes.
     */
    public static class MatchItem {
        /**
         * 手工录票创建的匹配单
         */
        public static final String MATCHINVOICENO = "matchinvoiceno";
        /**
         * 手工录蓝票
         */
        public static final String INVOICES_INFO = "invoicesinfo";
        /**
         * 蓝票信息绑定标签
         */
        public static final String INVOICES_INFO_TAG = "invoicesinfo_tag";

    }

    /**
     * A yes/no flag held as text: "1" for true, "0" for false. Compare with equals. A null or any
     * other stored value matches neither constant.
     */
    public static class MatchInvoiceNo {
        public static final String FALSE = "0";
        public static final String TRUE = "1";
    }


    /**
     * 下推状态
     */
    public static class PushDownStatusEnum {
        /**
         * 成功
         */
        public static final String SUCCESS = "2";
        /**
         * 部分成功
         */
        public static final String PARTSUCCESS = "1";
        /**
         * 失败
         */
        public static final String FAIL = "0";
    }

    /**
     * Row-level push-down codes differ from PushDownStatusEnum. Here failure is "-1" and "1" is
     * success, while at bill level "0" is failure and "1" is partial success. Reading a row value
     * with the bill-level class gives the wrong result.
     */
    public static class ItemPushDownStatusEnum {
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
     * 匹配类型
     */
    public static class MatchType {
        public static final String MANUAL = "0";
        public static final String AUTO = "1";
    }

    /**
     * 原始发票信息PK
     */
    public static class OriInvoice {
        /**
         * Inside OriInvoice this FORM_ID shadows the outer MatchBillConstant.FORM_ID. An
         * unqualified FORM_ID in this class therefore resolves to "subentryentity"; use
         * MatchBillConstant.FORM_ID to reach "sim_match_bill". The PUSHSTATUS values listed in its
         * comment have no constants.
         */
        public static final String FORM_ID = "subentryentity";
        /**
         * 发票明细匹配状态
         */
        public static final String ITEMMATCHSTATUS = "itemmatchstatus";
        /**
         * 明细序号
         */
        public static final String SEQ = "seq";
        /**
         * 发票代码
         */
        public static final String ORIINVOICECODE = "oriinvoicecode";
        /**
         * 发票号码
         */
        public static final String ORIINVOICENO = "oriinvoiceno";
        /**
         * 发票ID
         */
        public static final String ORIINVOICEID = "oriinvoiceid";
        /**
         * 发票明细ID
         */
        public static final String ORIITEMID = "oriitemid";
        /**
         * 发票明细序号
         */
        public static final String ORIITEMSEQ = "oriitemseq";
        /**
         * 明细金额
         */
        public static final String ORIITEMAMOUNT = "oriitemamount";
        /**
         * 明细税额
         */
        public static final String ORIITEMTAX = "oriitemtax";
        /**
         * 明细原票税率
         */
        public static final String ORITAXRATE = "oritaxrate";
        /**
         * 明细原票数量
         */
        public static final String ORIITEMNUM = "oriitemnum";
        /**
         * 明细原票单价
         */
        public static final String ORIITEMUNITPRICE = "oriitemunitprice";
        /**
         * 明细原票含税单价
         */
        public static final String ORIITEMTAXUNITPRICE = "oriitemtaxunitprice";
        /**
         * 商品编码
         */
        public static final String INFOCODE = "infocode";
        /**
         * 商品名称
         */
        public static final String ORIITEMGOODSNAME = "oriitemgoodsname";
        /**
         * 规格型号
         */
        public static final String ORIITEMSPECIFICATION = "oriitemspecification";
        /**
         * 单位
         */
        public static final String ORIITEMUNIT = "oriitemunit";

        /**
         * 下推状态：0-未下推，1-已下推，-1-下推失败
         */
        public static final String PUSHSTATUS = "pushstatus";

        /**
         * 负质正冲确认单主键
         */
        public static final String REDCONFIRMPK = "redconfirmpk";

        /**
         * 负质正冲确认单明细主键
         */
        public static final String REDCONFIRMITEMPK = "redconfirmitempk";
    }

    /**
     * ConfirmItem uses the same Java names as OriInvoice, but most of its key texts carry a
     * prefix, and that prefix is not the same on every key. ITEMMATCHSTATUS, SEQ, REDCONFIRMPK and
     * REDCONFIRMITEMPK keep exactly the same text as in OriInvoice. Always use these constants and
     * never build one class's key from the other's.
     */
    public static class ConfirmItem {
        /**
         * This also shadows the outer FORM_ID, so unqualified FORM_ID here means
         * "confirmsubentryentity".
         */
        public static final String FORM_ID = "confirmsubentryentity";
        /**
         * 发票明细匹配状态
         */
        public static final String ITEMMATCHSTATUS = "itemmatchstatus";
        /**
         * 明细序号
         */
        public static final String SEQ = "seq";
        /**
         * 发票代码
         */
        public static final String ORIINVOICECODE = "confirmoriinvoicecode";
        /**
         * 发票号码
         */
        public static final String ORIINVOICENO = "confirmoriinvoiceno";
        /**
         * 发票ID
         */
        public static final String ORIINVOICEID = "confirmoriinvoiceid";
        /**
         * 发票明细ID
         */
        public static final String ORIITEMID = "confirmoriitemid";
        /**
         * 发票明细序号
         */
        public static final String ORIITEMSEQ = "confirmoriitemseq";
        /**
         * 明细金额
         */
        public static final String ORIITEMAMOUNT = "confirmoriitemamount";
        /**
         * 明细税额
         */
        public static final String ORIITEMTAX = "confirmoriitemtax";
        /**
         * 明细原票税率
         */
        public static final String ORITAXRATE = "confirmoritaxrate";
        /**
         * 明细原票数量
         */
        public static final String ORIITEMNUM = "confirmoriitemnum";
        /**
         * 明细原票单价
         */
        public static final String ORIITEMUNITPRICE = "confirmoriitemunitprice";
        /**
         * 明细原票含税单价
         */
        public static final String ORIITEMTAXUNITPRICE = "confiroriitemtaxunitprice";
        /**
         * 商品编码
         */
        public static final String INFOCODE = "confirminfocode";
        /**
         * 商品名称
         */
        public static final String ORIITEMGOODSNAME = "confirmoriitemgoodsname";
        /**
         * 规格型号
         */
        public static final String ORIITEMSPECIFICATION = "conforiitemspecification";
        /**
         * 单位
         */
        public static final String ORIITEMUNIT = "confirmoriitemunit";

        /**
         * 租户云冲销数据-上传状态
         */
        public static final String CONFIRM_ISSUE_STATUS = "confirmissuestatus";
        /**
         * 负质正冲确认单主键
         */
        public static final String REDCONFIRMPK = "redconfirmpk";

        /**
         * 负质正冲确认单明细主键
         */
        public static final String REDCONFIRMITEMPK = "redconfirmitempk";
    }

    /**
     * Per the comments, "0" marks a row waiting for upload and "2" a row that need not be uploaded
     * yet. No other code is defined here, so a stored "1" or null matches neither.
     */
    public static class ConfirmIssueStatus {
        /**
         * 暂不需要上传
         */
        public static final String NOT_ISSUE = "2";
        /**
         * 待上传
         */
        public static final String ISSUED = "0";
    }

    /**
     * Codes "2" and "3" are documented with plain block comments rather than Javadoc, so Javadoc
     * tooling shows no description for them. All four codes are distinct, so one equals check
     * picks the target.
     */
    public static class MatchTarget {
        /**
         * 匹配发票
         */
        public static final String INVOICE = "0";
        /**
         * 匹配负质正冲确认单
         */
        public static final String REDCONFIRM = "1";

        /*
          手工录入的负质正冲确认单 匹配 发票
         */
        public static final String MANUALLY_REDCONFIRM = "2";

        /*
          手工录入的负质正冲确认单信息 匹配 发票信息
         */
        public static final String MANUALLY_INVOICE = "3";
    }

    /**
     * 匹配单状态
     */
    public enum MatchStatusEnum {
        /**
         * 未处理
         */
        UN_PROCESS("0", new MultiLangEnumBridge("未处理", "MatchBillConstant_0", "imc-sim-common")),
        /**
         * 匹配成功
         */
        MATCH_SUCCESS("1", new MultiLangEnumBridge("成功", "MatchBillConstant_1", "imc-sim-common")),
        /**
         * 匹配失败
         */
        MATCH_FAIL("-1", new MultiLangEnumBridge("失败", "MatchBillConstant_2", "imc-sim-common")),
        /**
         * 匹配部分成功
         */
        MATCH_PART_SUCCESS("5", new MultiLangEnumBridge("部分成功", "MatchBillConstant_3", "imc-sim-common"));

        /**
         * The stored text code. Each constant passes a non-null literal, so the field is never
         * null.
         */
        private String code;
        /**
         * Source of the display label. It is kept as given and asked for text on each lookup.
         */
        private MultiLangEnumBridge bridge;

        /**
         * The four codes "0", "1", "-1" and "5" are distinct. Any lookup by code therefore matches
         * at most one constant.
         */
        MatchStatusEnum(String code, MultiLangEnumBridge bridge) {
            this.code = code;
            this.bridge = bridge;
        }

        /**
         * Carries SdkDeprecated. getDescByCode reads the code field directly and does not call
         * this getter.
         */
        @SdkDeprecated
        public String getCode() {
            return this.code;
        }

        /**
         * No label is cached in the enum. Every call asks the bridge again for its text.
         */
        public String getMsg() {
            return this.bridge.loadKDString();
        }

        /**
         * Scans the constants in declaration order and returns the first label whose code equals
         * the argument. For example, "5" returns MATCH_PART_SUCCESS's label (default text 部分成功).
         * "3", the partial code in BillBatchConstant.BatchStatus, matches nothing and returns "".
         */
        public static String getDescByCode(String code) {
            // values() returns a new array on every call. The loop allocates a copy but never
            // changes the constants.
            MatchStatusEnum[] values = MatchStatusEnum.values();
            for (MatchStatusEnum value : values) {
                // equals is called on the constant's non-null code, not on the argument. A null
                // argument just fails every comparison and returns "" instead of throwing.
                if (value.code.equals(code)) {
                    return value.bridge.loadKDString();
                }
            }
            // An unknown or null code yields the empty string rather than null. Callers cannot
            // tell it apart from a label that loads as empty.
            return "";
        }
    }

}
