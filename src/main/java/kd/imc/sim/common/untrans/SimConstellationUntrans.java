/*
 * Holds fixed Chinese text used across invoice issuing, import, red reversal, write-back and
 * address checks. The text takes the form of display labels, messages, format templates with
 * placeholders, regular expressions and sample JSON bodies. Every member is a public static final
 * String with no methods or state, so callers read fields by class name and no call order matters.
 * Each value is a compile-time constant, so Java copies it into every class that reads it; after
 * editing a value, those classes must be recompiled or they keep the old text. Several fields hold
 * identical text under different names, and editing one leaves the others unchanged.
 */
package kd.imc.sim.common.untrans;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class SimConstellationUntrans {

    /**
     * These three labels name the split cases: amount accumulated past a limit, last line, and
     * more than the maximum line count. They carry no limit values themselves.
     */
    public static final String InvoiceCoreService_0 = "金额累计超限开票";

    public static final String InvoiceCoreService_1 = "最后一行开票";

    public static final String InvoiceCoreService_2 = "超过最大行数开票";

    /**
     * A complete user-facing sentence: the red confirmation form has already been used, and a new
     * one must be requested before issuing.
     */
    public static final String RedConfirmUserd = "红字确认单已使用，不可开具。请先申请新的红字确认单。";

    /**
     * These hold the same four texts as OriginalBillItemsImportPlugin_109, _116, _115 and _117,
     * but under different suffixes: 100 pairs with 109, 101 with 116, 102 with 115 and 103 with
     * 117. Matching by suffix number between the two groups would pair the wrong texts.
     */
    public static final String ZeroTaxMarkUtil_100 = "免税";

    public static final String ZeroTaxMarkUtil_101 = "不征税";

    public static final String ZeroTaxMarkUtil_102 = "普通零税率";

    public static final String ZeroTaxMarkUtil_103 = "出口退税";

    /**
     * Two yes/no pairs: 102/103 are "not enjoyed"/"enjoyed", and 104/105 are
     * "tax-exclusive"/"tax-inclusive".
     */
    public static final String OriginalBillItemsImportPlugin_102 = "不享受";

    public static final String OriginalBillItemsImportPlugin_103 = "享受";

    public static final String OriginalBillItemsImportPlugin_104 = "不含税";

    public static final String OriginalBillItemsImportPlugin_105 = "含税";

    public static final String OriginalBillItemsImportPlugin_109 = "免税";

    public static final String OriginalBillItemsImportPlugin_115 = "普通零税率";

    public static final String OriginalBillItemsImportPlugin_116 = "不征税";

    public static final String OriginalBillItemsImportPlugin_117 = "出口退税";

    public static final String SimBillCenterFillInFormPlugin_100 = "发票代码";

    /**
     * The vehicle measure word; the same text is repeated in ViewBuildInvoiceHelper_100 and
     * InvoiceAllESpecialCheckService_18.
     */
    public static final String CheckInvoiceOpenService_100 = "辆";

    public static final String CheckInvoiceOpenService_101 = "免税";

    public static final String CheckInvoiceOpenService_102 = "单价";

    public static final String CheckInvoiceOpenService_103 = "含税单价";

    public static final String CheckInvoiceOpenService_104 = "数量";

    /**
     * Four source labels that differ only in the channel name after a shared prefix, so any
     * comparison against them has to use the full text.
     */
    public static final String AllESystemSource_100 = "发票云api自营渠道";

    public static final String AllESystemSource_101 = "发票云api星辰";

    public static final String AllESystemSource_102 = "发票云api精斗云";

    public static final String AllESystemSource_103 = "发票云api深圳航信";

    public static final String OpenApiController_100 = "开票管理api v2版本";

    public static final String OpenApiController_101 = "返回参数";

    public static final String OpenApiController_102 = "传入信息";

    public static final String AllEAddOrgAndCompanyImpl_100 = "发票云api";

    public static final String AllEQuickRedInvoiceServiceImpl_100 = "购买方";

    public static final String AllEQuickRedInvoiceServiceImpl_101 = "收票";

    /**
     * The asterisks are part of the value: a category between two asterisks followed by the item
     * name, which is the usual layout of item names on Chinese invoices.
     */
    public static final String ApiRedService_100 = "*运输服务*客运服务费";

    public static final String PartRedService_100 = "有误";

    public static final String InvoiceOpenServiceImpl_100 = "对应正数发票代码";

    /**
     * Four cancellation reasons: issued in error, service terminated, goods returned, and other.
     */
    public static final String VehicleInvoiceCancelServiceImpl_100 = "开票有误";

    public static final String VehicleInvoiceCancelServiceImpl_101 = "服务终止";

    public static final String VehicleInvoiceCancelServiceImpl_102 = "销货退回";

    public static final String VehicleInvoiceCancelServiceImpl_103 = "其他";

    public static final String VehicleInvoiceOpenServiceImpl_100 = "一车一票";

    /**
     * Five operation labels: red reversal, reverse and reissue, void, void and reissue, and
     * reissue. The same red-reversal and void words appear again at RiskControlRecordConstant_04
     * and _05.
     */
    public static final String OriginSelectInvoiceControl_100 = "红冲";

    public static final String OriginSelectInvoiceControl_101 = "红冲重开";

    public static final String OriginSelectInvoiceControl_102 = "作废";

    public static final String OriginSelectInvoiceControl_103 = "作废重开";

    public static final String OriginSelectInvoiceControl_104 = "重开";



    /**
     * Field captions for construction-site and real-estate addresses, each as a general place plus
     * a detailed address.
     */
    public static final String AllESpecialTypeControl_100 = "建筑服务发生地";

    public static final String AllESpecialTypeControl_101 = "发生地详细地址";

    public static final String AllESpecialTypeControl_102 = "不动产地址";

    public static final String AllESpecialTypeControl_103 = "不动产详细地址";

    /**
     * Simplified-levy labels. The percentages are plain characters, not numbers, so nothing reads
     * 3, 5 or 1.5 from them. Suffix _116 is declared before _115, so the suffix is a key, not a
     * position.
     */
    public static final String OriginalBillPluginControl_100 = "简易征收";

    public static final String OriginalBillPluginControl_101 = "按3%简易征收";

    public static final String OriginalBillPluginControl_102 = "按5%简易征收";

    public static final String OriginalBillPluginControl_103 = "按5%简易征收减按1.5%计征";

    public static final String OriginalBillPluginControl_116 = "按3%简易征收减按1.5%计征";

    public static final String OriginalBillPluginControl_115 = "稀土产品";

    /**
     * Refund-policy labels running from _104 to _114. Their texts, with others, also appear inside
     * the JSON list in InvoiceImportDialogUtil_100.
     */
    public static final String OriginalBillPluginControl_104 = "先征后退";

    public static final String OriginalBillPluginControl_105 = "50%先征后退";

    public static final String OriginalBillPluginControl_106 = "100%先征后退";

    public static final String OriginalBillPluginControl_107 = "即征即退30%";

    public static final String OriginalBillPluginControl_108 = "即征即退50%";

    public static final String OriginalBillPluginControl_109 = "即征即退70%";

    public static final String OriginalBillPluginControl_110 = "即征即退100%";

    public static final String OriginalBillPluginControl_111 = "超税负3%即征即退";

    public static final String OriginalBillPluginControl_112 = "超税负6%即征即退";

    public static final String OriginalBillPluginControl_113 = "超税负8%即征即退";

    public static final String OriginalBillPluginControl_114 = "超税负12%即征即退";

    /**
     * The same text as InvoiceOpenServiceImpl_100, BillCommonCustomEvent_100 and
     * BuildInvoiceHelper_01; the prefixed form with a colon is InvoiceSyncControl_102.
     */
    public static final String BillProcessTabCustomEvent_100 = "对应正数发票代码";

    public static final String BillProcessTabCustomEvent_101 = "选择蓝票";

    public static final String BillCommonCustomEvent_100 = "对应正数发票代码";

    public static final String BillMatchHelper_100 = "换行";

    public static final String InvoiceQueryControl_100 = "电子";

    public static final String InvoiceQueryControl_101 = "纸质";

    /**
     * Invoice type names _100 to _105, followed by _106 (positive invoice) and _107
     * (difference-based taxation).
     */
    public static final String CreateInvoiceControl_100 = "增值税电子专用发票";

    public static final String CreateInvoiceControl_101 = "增值税电子普通发票";

    public static final String CreateInvoiceControl_102 = "增值税普通发票";

    public static final String CreateInvoiceControl_103 = "增值税专用发票";

    public static final String CreateInvoiceControl_104 = "数电发票（普通发票）";

    public static final String CreateInvoiceControl_105 = "数电发票（增值税专用发票）";

    public static final String CreateInvoiceControl_106 = "正数发票";

    public static final String CreateInvoiceControl_107 = "差额征税";

    /**
     * _100 and _101 have no colon, while _102 and _103 end in an ASCII colon. Joined with a space,
     * _102 and _103 form the layout that BillProcessTabUtil_100 searches for.
     */
    public static final String InvoiceSyncControl_100 = "合计";

    public static final String InvoiceSyncControl_101 = "号码";

    public static final String InvoiceSyncControl_102 = "对应正数发票代码:";

    public static final String InvoiceSyncControl_103 = "号码:";

    /**
     * The export zero-rate label; ZeroTaxMarkUtil_103 and OriginalBillItemsImportPlugin_117 use
     * different wording for the export case.
     */
    public static final String CreateInvoiceScanControl_100 = "出口零税";

    public static final String ViewBuildInvoiceHelper_100 = "辆";

    /**
     * Vehicle-invoice import labels: the type name, old and new versions, and use or not use.
     */
    public static final String VehicleImportHelper_100 = "机动车发票";

    public static final String VehicleImportHelper_101 = "旧版";

    public static final String VehicleImportHelper_102 = "新版";

    public static final String VehicleImportHelper_103 = "使用";

    public static final String VehicleImportHelper_104 = "不使用";

    public static final String RedInvoiceUtil_100 = "出口";

    /**
     * A single string holding a JSON array of 19 policy names, not a Java array, so a caller must
     * parse it to get the items. Its order differs from the OriginalBillPluginControl fields that
     * share many of these names, so positions in the two do not line up. The percent signs inside
     * are literal text.
     */
    public static final String InvoiceImportDialogUtil_100 = "[\"出口免税和其它免税优惠政策\",\"不征增值税\",\"即征即退50%\", \"即征即退30%\", \"按5%简易征收减按1.5%计征\", \"稀土产品\", \"超税负12%即征即退\", \"不征税\", \"即征即退70%\", \"简易征收\", \"按3%简易征收\", \"即征即退100%\", \"50%先征后退\", \"免税\", \"先征后退\", \"按5%简易征收\", \"超税负8%即征即退\", \"100%先征后退\", \"超税负3%即征即退\"]";

    /**
     * Import status words (red invoice, red reversal, normal), followed by paper and electronic
     * type names, the ordinary levy label and the word for "none".
     */
    public static final String InvoiceImportDialogUtil_101 = "红票";

    public static final String InvoiceImportDialogUtil_102 = "红冲";

    public static final String InvoiceImportDialogUtil_103 = "正常";

    public static final String InvoiceImportDialogUtil_104 = "电子普通发票";

    public static final String InvoiceImportDialogUtil_105 = "电子专用发票";

    public static final String InvoiceImportDialogUtil_106 = "纸质普通发票";

    public static final String InvoiceImportDialogUtil_107 = "普通征税";

    public static final String InvoiceImportDialogUtil_108 = "无";

    /**
     * Short fragments such as single characters for void, red and part, rather than whole words.
     * Any text that contains the character contains the fragment.
     */
    public static final String TaxInvoiceImportUtil_100 = "废";

    public static final String TaxInvoiceImportUtil_101 = "红";

    public static final String TaxInvoiceImportUtil_102 = "部";

    public static final String TaxInvoiceImportUtil_103 = "数电";

    public static final String TaxInvoiceImportUtil_104 = "专用";

    public static final String TaxInvoiceImportUtil_105 = "电";

    /**
     * The same total word as InvoiceSyncControl_100; _107 is the "see sales list" phrase.
     */
    public static final String TaxInvoiceImportUtil_106 = "合计";

    public static final String TaxInvoiceImportUtil_107 = "详见销货清单";

    public static final String TaxInvoiceImportUtil_108 = "建筑服务";

    public static final String TaxInvoiceImportUtil_109 = "货物";

    public static final String TaxInvoiceImportUtil_110 = "旅客";

    public static final String TaxInvoiceImportUtil_111 = "农";

    public static final String TaxInvoiceImportUtil_112 = "汇总";

    public static final String TaxInvoiceImportUtil_113 = "基础";

    /**
     * The text of _100 ends with the whole text of _101 (also InvoiceConstant_05), so any
     * containment test for the shorter text also succeeds on the longer one.
     */
    public static final String InvoiceBatchFileImportUtil_100 = "被折扣行";

    public static final String InvoiceBatchFileImportUtil_101 = "折扣行";

    /**
     * The Java literal yields the regex \(个人\), with escaped parentheses, so it matches the
     * ASCII-parenthesised text. AllEleInvoiceFileHelper_01 holds the full-width-parenthesised form
     * as plain text, not a pattern.
     */
    public static final String RedConfirmBillHelper_100 = "\\(个人\\)";

    public static final String FuJiSysDataImpl_100 = "执行成功";

    public static final String OperaCommonLogicService_100 = "定时任务拉取订单号列表数据";

    public static final String HttpRequestUtil_100 = "服务器异常";

    public static final String LqAsyncIssueHandlerImpl_100 = "数据库中已存在";

    /**
     * A sample JSON response with a result code, a message and a nested object. The nested object
     * is real JSON here, not a quoted string, unlike the BgdHelper samples.
     */
    public static final String GalaSysDataImpl_100 = "{\"Result\":\"0\",\"ResultMsg\":\"成功\",\"ResultJson\":{\"DealID\":\"QYCY00202404111017\",\"SellDate\":\"2024/04/11 14:15:56\",\"Items\":[{\"Name\":\"门票\",\"Type\":\"件\",\"Price\":245.0,\"Qty\":1.0,\"Amount\":245.0,\"TaxRate\":0.06,\"HasTax\":1,\"TaxCode\":\"3070101\",\"SellerTaxId\":\"915100002063581985\",\"SellerName\":null}]},\"Sign\":\"66745B6564620B6630E28BC1F92DFC57\"}";

    public static final String GalaSysDataImpl_101 = "已开电子发票";

    public static final String GalaSysDataImpl_102 = "成功";

    /**
     * An outer JSON object whose "data" member is a string that itself contains escaped JSON.
     * Reading it therefore takes two parses: first the outer object, then the text of "data". The
     * inner record has numbered fields from 1 to 31.
     */
    public static final String BgdHelper_100 = "{\"code\":\"0\",\"data\":\"{\\\"code\\\":\\\"1000\\\",\\\"data\\\":[{\\\"nf\\\":\\\"2022\\\",\\\"yf\\\":\\\"07\\\",\\\"bzdm\\\":\\\"142\\\",\\\"yhl\\\":100,\\\"rhl1\\\":100,\\\"rhl2\\\":100,\\\"rhl3\\\":100,\\\"rhl4\\\":100,\\\"rhl5\\\":100,\\\"rhl6\\\":100,\\\"rhl7\\\":100,\\\"rhl8\\\":100,\\\"rhl9\\\":100,\\\"rhl10\\\":100,\\\"rhl11\\\":100,\\\"rhl12\\\":100,\\\"rhl13\\\":100,\\\"rhl14\\\":100,\\\"rhl15\\\":100,\\\"rhl16\\\":100,\\\"rhl17\\\":100,\\\"rhl18\\\":100,\\\"rhl19\\\":100,\\\"rhl20\\\":100,\\\"rhl21\\\":100,\\\"rhl22\\\":100,\\\"rhl23\\\":0,\\\"rhl24\\\":0,\\\"rhl25\\\":0,\\\"rhl26\\\":0,\\\"rhl27\\\":0,\\\"rhl28\\\":0,\\\"rhl29\\\":0,\\\"rhl30\\\":0,\\\"rhl31\\\":0,\\\"workday\\\":\\\"2022-07-01\\\"}],\\\"msg\\\":\\\"操作成功\\\"}\"}";

    /**
     * Uses the same two-level layout as BgdHelper_100, but the inner "data" array holds three
     * records with matching field sets.
     */
    public static final String BgdHelper_101 = "{\"code\":\"0\",\"data\":\"{\\\"code\\\":\\\"1000\\\",\\\"data\\\":[{\\\"id\\\":\\\"803c6868-4e9a-46d7-bbb8-17a632094024\\\",\\\"cusCiqNo\\\":\\\"E20210000583512765\\\",\\\"preEntryId\\\":\\\"530120210010156142\\\",\\\"entryId\\\":\\\"530120210010156142\\\",\\\"iedate\\\":\\\"2021-02-23\\\",\\\"ddate\\\":\\\"2021-02-23\\\",\\\"supvModeCdde\\\":\\\"0110\\\",\\\"supvModeCddeName\\\":\\\"一般贸易\\\",\\\"cusDecStatus\\\":\\\"10\\\",\\\"cusDecStatusName\\\":\\\"结关\\\",\\\"customMaster\\\":\\\"5301\\\",\\\"customMasterName\\\":\\\"皇岗海关\\\",\\\"updateTime\\\":\\\"2021-02-23\\\"},{\\\"id\\\":\\\"7ae80a6e-d594-4b62-9778-36fad5867b4e\\\",\\\"cusCiqNo\\\":\\\"E20210000583508735\\\",\\\"preEntryId\\\":\\\"530120210010156542\\\",\\\"entryId\\\":\\\"530120210010156542\\\",\\\"iedate\\\":\\\"2021-02-24\\\",\\\"ddate\\\":\\\"2021-02-23\\\",\\\"supvModeCdde\\\":\\\"0110\\\",\\\"supvModeCddeName\\\":\\\"一般贸易\\\",\\\"cusDecStatus\\\":\\\"10\\\",\\\"cusDecStatusName\\\":\\\"结关\\\",\\\"customMaster\\\":\\\"5301\\\",\\\"customMasterName\\\":\\\"皇岗海关\\\",\\\"updateTime\\\":\\\"2021-02-23\\\"},{\\\"id\\\":\\\"d53c14d4-3f69-4d28-b61c-ebb6055ec8ab\\\",\\\"cusCiqNo\\\":\\\"E20210000583827621\\\",\\\"preEntryId\\\":\\\"530120210010159072\\\",\\\"entryId\\\":\\\"530120210010159072\\\",\\\"iedate\\\":\\\"2021-02-24\\\",\\\"ddate\\\":\\\"2021-02-24\\\",\\\"supvModeCdde\\\":\\\"0110\\\",\\\"supvModeCddeName\\\":\\\"一般贸易\\\",\\\"cusDecStatus\\\":\\\"10\\\",\\\"cusDecStatusName\\\":\\\"结关\\\",\\\"customMaster\\\":\\\"5301\\\",\\\"customMasterName\\\":\\\"皇岗海关\\\",\\\"updateTime\\\":\\\"2021-02-24\\\"}],\\\"msg\\\":\\\"操作成功\\\"}\"}";

    /**
     * Matches the label, 10 or 12 digits, one space, the number label and exactly 8 digits. For
     * example, "对应正数发票代码:1234567890 号码:12345678" matches. With 11 code digits, neither alternative
     * fits, so the text does not match there.
     */
    public static final String BillProcessTabUtil_100 = "对应正数发票代码:(\\d{10}|\\d{12}) 号码:\\d{8}";

    /**
     * Type names in four families: electronic, digitally issued, paper and roll, with special and
     * ordinary variants where both exist.
     */
    public static final String ELE_VATSI = "电子发票（增值税专用发票）";

    public static final String ELE_OI = "电子发票（普通发票）";

    public static final String DELE_VATSI = "数电票（增值税专用发票）";

    public static final String DELE_OI = "数电票（普通发票）";

    public static final String PAPER_VATSI = "增值税纸质专用发票";

    public static final String PAPER_OI = "增值税纸质普通发票";

    public static final String ROLL_VATSI = "增值税普通发票（卷票）";

    /**
     * Yes and no, followed by the "reduced to 1.5%" wording.
     */
    public static final String BillPreviewData_01 = "是";

    public static final String BillPreviewData_02 = "否";

    public static final String BillPreviewData_03 = "减按1.5%";

    /**
     * Four %s slots filled in order: form number, original invoice code, original number, and a
     * trailing text after a space. String.format with "A", "B", "C", "D" yields the sentence with
     * A, then B, C and a final " D". Passing fewer than four arguments makes String.format throw.
     */
    public static final String BillPreviewData_04 = "开具红字发票信息表编号:%s。对应正数发票代码:%s,号码:%s %s";

    /**
     * Five issuing statuses: issued, failed, not issued, voided and red-reversed.
     */
    public static final String BillIssueStatus_01 = "已开票";

    public static final String BillIssueStatus_02 = "开票失败";

    public static final String BillIssueStatus_03 = "未开票";

    public static final String BillIssueStatus_04 = "已作废";

    public static final String BillIssueStatus_05 = "已红冲";

    /**
     * _01 and _02 are success and failure. _03 says the system type is undefined, and _04 says a
     * parameter is empty.
     */
    public static final String ErrorType_01 = "成功";

    public static final String ErrorType_02 = "失败";

    public static final String ErrorType_03 = "系统类型未定义";

    public static final String ErrorType_04 = "参数为空";

    /**
     * _01 to _03 are buyer kinds: individual, enterprise and non-enterprise unit. _04 to _08 are
     * line and difference-tax kinds.
     */
    public static final String InvoiceConstant_01 = "个人";

    public static final String InvoiceConstant_02 = "企业";

    public static final String InvoiceConstant_03 = "非企业单位";

    public static final String InvoiceConstant_04 = "整单折扣";

    public static final String InvoiceConstant_05 = "折扣行";

    public static final String InvoiceConstant_06 = "普通商品行";

    public static final String InvoiceConstant_07 = "差额征税-差额开票";

    public static final String InvoiceConstant_08 = "差额征税-全额开票";

    /**
     * Deduction voucher kinds _09 to _15. NewInvoiceConstant below reuses some of the same suffix
     * numbers with different texts.
     */
    public static final String InvoiceConstant_09 = "数电发票";

    public static final String InvoiceConstant_10 = "营业税发票";

    public static final String InvoiceConstant_11 = "财政票据";

    public static final String InvoiceConstant_12 = "法院裁决书";

    public static final String InvoiceConstant_13 = "契税完税凭证";

    public static final String InvoiceConstant_14 = "其他发票类";

    public static final String InvoiceConstant_15 = "其他扣除凭证";

    /**
     * Suffixes jump from 10 to 13 to 14 to 16, so the numbers are not a continuous range.
     */
    public static final String NewInvoiceConstant_09 = "专用发票";

    public static final String NewInvoiceConstant_10 = "普通发票";

    public static final String NewInvoiceConstant_13 = "税收完税证明（契税）";

    public static final String NewInvoiceConstant_14 = "铁路电子客票";

    public static final String NewInvoiceConstant_16 = "中央非税收入统一票据（土地出让金）";

    public static final String NewInvoiceConstant_17 = "海关进口增值税专用缴款书";

    public static final String NewInvoiceConstant_18 = "航空运输电子客票行程单";

    public static final String InvoiceSource_01 = "红字信息表";

    public static final String InvoiceSource_02 = "发票列表";

    public static final String InvoiceSource_03 = "红字确认单";

    /**
     * Each template takes two %s arguments, in order: the bill first, then the matched issued bill
     * or case type.
     */
    public static final String RiskControlRecordConstant_01 = "单据【%s】与已开票单据【%s】数据完全一致";

    public static final String RiskControlRecordConstant_02 = "单据【%s】购买方为自定义黑名单企业，案件类型为%s";

    /**
     * Operation words: issue, red reversal, void, apply, enter and confirm.
     */
    public static final String RiskControlRecordConstant_03 = "开票";

    public static final String RiskControlRecordConstant_04 = "红冲";

    public static final String RiskControlRecordConstant_05 = "作废";

    public static final String RiskControlRecordConstant_06 = "申请";

    public static final String RiskControlRecordConstant_07 = "录入";

    public static final String RiskControlRecordConstant_08 = "确认";

    /**
     * Full-width parentheses, unlike the escaped ASCII form in RedConfirmBillHelper_100.
     */
    public static final String AllEleInvoiceFileHelper_01 = "（个人）";

    public static final String AllEleInvoiceFileHelper_02 = "减按";

    public static final String AllEleInvoiceFileHelper_03 = "销方";

    public static final String AllEleInvoiceFileHelper_04 = "购方";

    /**
     * Labels _05 to _22 and _24 to _32 end with an ASCII colon; _23, _02, _03 and _04 have none.
     */
    public static final String AllEleInvoiceFileHelper_05 = "收款人:";

    public static final String AllEleInvoiceFileHelper_06 = "复核人:";

    public static final String AllEleInvoiceFileHelper_07 = "被红冲蓝字发票号码:";

    public static final String AllEleInvoiceFileHelper_08 = "被红冲蓝字发票代码:";

    public static final String AllEleInvoiceFileHelper_09 = "红字发票信息确认单编号:";

    public static final String AllEleInvoiceFileHelper_10 = "开户银行:";

    public static final String AllEleInvoiceFileHelper_11 = "银行账号:";

    public static final String AllEleInvoiceFileHelper_12 = "保险单号:";

    public static final String AllEleInvoiceFileHelper_13 = "车牌号/船舶登记号:";

    public static final String AllEleInvoiceFileHelper_14 = "税款所属期:";

    public static final String AllEleInvoiceFileHelper_15 = "车架号:";

    public static final String AllEleInvoiceFileHelper_16 = "代收车船税金额:";

    public static final String AllEleInvoiceFileHelper_17 = "滞纳金金额:";

    public static final String AllEleInvoiceFileHelper_18 = "金额合计:";

    public static final String AllEleInvoiceFileHelper_19 = "土地增值税项目编号:";

    public static final String AllEleInvoiceFileHelper_20 = "跨地（市）标志:";

    public static final String AllEleInvoiceFileHelper_21 = "不动产地址:";

    public static final String AllEleInvoiceFileHelper_22 = "租赁期起止:";

    public static final String AllEleInvoiceFileHelper_23 = "不动产信息";

    public static final String AllEleInvoiceFileHelper_24 = "不动产单元代码:";

    public static final String AllEleInvoiceFileHelper_25 = "网签合同备案编号:";

    public static final String AllEleInvoiceFileHelper_26 = "核定计税价格:";

    public static final String AllEleInvoiceFileHelper_27 = "实际成交含税金额:";

    public static final String AllEleInvoiceFileHelper_28 = "共同购买方:";

    public static final String AllEleInvoiceFileHelper_29 = "证件类型:";

    public static final String AllEleInvoiceFileHelper_30 = "证件号码:";

    public static final String AllEleInvoiceFileHelper_31 = "地址:";

    public static final String AllEleInvoiceFileHelper_32 = "电话:";

    /**
     * Write-back messages: a save failure, and three reasons why the application form is not
     * written back.
     */
    public static final String AbstractIssueInvoiceWriteBackHelper_01 = "调用苍穹保存操作异常";

    public static final String IssuedInvoiceWriteBackHelper_01 = "未找到对应蓝票信息，红冲操作不回写开票申请单";

    public static final String IssuedInvoiceWriteBackHelper_02 = "部分红冲，红冲操作不回写开票申请单";

    public static final String IssuedInvoiceWriteBackHelper_03 = "未找到关系表关联关系，不回写开票申请单";

    /**
     * A JSON object string with one "desc" member, as in RedInfoAndConfirmBillWriteBackHelper_01.
     * It must stay valid JSON if it is parsed.
     */
    public static final String IssuedInvoiceWriteBackHelper_04 = "{\"desc\": \"开票申请单手工处理增删行全额回写\"}";

    public static final String MatchBillWriteBackHelper_01 = "负数匹蓝票回写";

    public static final String RedInfoAndConfirmBillWriteBackHelper_01 = "{\"desc\": \"红字确认单全额回写\"}";

    public static final String RedInfoAndConfirmBillWriteBackHelper_02 = "红字信息表关联回写";

    public static final String BuildInvoiceHelper_01 = "对应正数发票代码";

    /**
     * Tax-exclusive and tax-inclusive unit price captions; CheckInvoiceOpenService_103 holds the
     * same inclusive text.
     */
    public static final String UnitPriceHelper_01 = "不含税单价";

    public static final String UnitPriceHelper_02 = "含税单价";

    public static final String BillRollbackHelper_01 = "开票申请单回撤";

    /**
     * _02 and _04 each take one %s argument, the rolled-back bill.
     */
    public static final String BillRollbackHelper_02 = "回退上游单据成功，回撤单据：%s";

    public static final String BillRollbackHelper_03 = "待开回撤";

    public static final String BillRollbackHelper_04 = "退回开票申请单成功，回撤单据：%s";

    /**
     * Positional placeholders: %1$s is the invoice code and %2$s the number, so argument order is
     * fixed regardless of how the text is reworded.
     */
    public static final String FiArFinArBillHelper_01 = "发票代码：%1$s，发票号码：%2$s存在应付关联信息，无法红冲/作废。";

    public static final String InvoiceCancelHelper_01 = "已经作废";

    public static final String RedInfoHelper_01 = "重复上传";

    public static final String RedInfoHelper_02 = "审核通过";

    public static final String RedInfoHelper_03 = "开票申请单";

    public static final String AllEleLqIssueInvoiceImp_01 = "无";

    public static final String InvoiceAddServiceImpl_01 = "销货清单";

    /**
     * Six transport modes, followed by the single address characters for street, road, village,
     * township, town, way, lane and number. Those are the same characters that _17 groups.
     */
    public static final String InvoiceAllESpecialCheckService_01 = "铁路运输";

    public static final String InvoiceAllESpecialCheckService_02 = "公路运输";

    public static final String InvoiceAllESpecialCheckService_03 = "水路运输";

    public static final String InvoiceAllESpecialCheckService_04 = "航空运输";

    public static final String InvoiceAllESpecialCheckService_05 = "管道运输";

    public static final String InvoiceAllESpecialCheckService_06 = "其它运输工具";

    public static final String InvoiceAllESpecialCheckService_07 = "街";

    public static final String InvoiceAllESpecialCheckService_08 = "路";

    public static final String InvoiceAllESpecialCheckService_09 = "村";

    public static final String InvoiceAllESpecialCheckService_10 = "乡";

    public static final String InvoiceAllESpecialCheckService_11 = "镇";

    public static final String InvoiceAllESpecialCheckService_12 = "道";

    public static final String InvoiceAllESpecialCheckService_13 = "巷";

    public static final String InvoiceAllESpecialCheckService_14 = "号";

    /**
     * Province alternatives tried left to right. The lazy parts stop at the first matching suffix,
     * so with find() "甲省乙市" yields "甲省". Four municipalities are listed by full name.
     */
    public static final String InvoiceAllESpecialCheckService_15 = ".*?省|.*?自治区|.*?特别行政区|北京市|天津市|上海市|重庆市";

    /**
     * The final empty alternative lets this pattern succeed on an empty string.
     */
    public static final String InvoiceAllESpecialCheckService_16 = ".*?市区|.*?市|.*?盟|.*?自治州|.*?区|";

    /**
     * (?i) turns on case-insensitive matching. The leading and trailing .* let a full match
     * succeed when any listed character appears anywhere. Without DOTALL, . does not cross line
     * breaks, so multi-line text fails a full match.
     */
    public static final String InvoiceAllESpecialCheckService_17 = "(?i).*(?:街|路|村|乡|镇|道|巷|号).*";

    public static final String InvoiceAllESpecialCheckService_18 = "辆";

    /**
     * Area and length units. 米 in _21 also occurs inside the texts of _01 and _04, and _06 and _07
     * join an ASCII letter to the ㎡ symbol.
     */
    public static final String InvoiceCheckService_01 = "平方米";

    public static final String InvoiceCheckService_02 = "亩";

    public static final String InvoiceCheckService_03 = "㎡";

    public static final String InvoiceCheckService_04 = "平方千米";

    public static final String InvoiceCheckService_05 = "公顷";

    public static final String InvoiceCheckService_06 = "h㎡";

    public static final String InvoiceCheckService_07 = "k㎡";

    public static final String InvoiceCheckService_08 = "购买方邮箱";

    /**
     * Rule messages for the reduced levy: the rate must be 1.5%, and the reduced-levy type must
     * not be empty.
     */
    public static final String InvoiceCheckService_09 = "征税方式为减按征税时，税率必须是1.5%";

    public static final String InvoiceCheckService_10 = "规格型号";

    public static final String InvoiceCheckService_11 = "单位";

    public static final String InvoiceCheckService_12 = "商品名称";

    public static final String InvoiceCheckService_13 = "纸质专用发票";

    public static final String InvoiceCheckService_14 = "征税方式为减按征税时，减按征税类型不能为空";

    public static final String InvoiceCheckService_15 = "备注";

    public static final String InvoiceCheckService_16 = "收款人";

    public static final String InvoiceCheckService_17 = "复核人";

    public static final String InvoiceCheckService_18 = "购买方名称";

    public static final String InvoiceCheckService_19 = "地址、电话";

    public static final String InvoiceCheckService_20 = "开户行及账号";

    public static final String InvoiceCheckService_21 = "米";

    /**
     * Three source labels for pushed bills.
     */
    public static final String IssueInvoiceService_01 = "应收开票单";

    public static final String IssueInvoiceService_02 = "星空旗舰版";

    public static final String IssueInvoiceService_03 = "EAS推单";

    /**
     * Named groups province, city, area and detail. Empty alternatives let city or area be blank.
     * On "北京市朝阳区建国路1号", province is 北京市. The city alternatives before ".*?区" find no 市区, 市, 盟 or
     * 自治州, so city becomes 朝阳区. Area finds no 市, 区, 地区, 县 or 旗 and stays empty, leaving detail as
     * 建国路1号.
     */
    public static final String AllEleLqAddressSplitUtil_01 = "(?<province>.*?省|.*?自治区|.*?特别行政区|北京市|天津市|上海市|重庆市)(?<city>.*?市区|.*?市|.*?盟|.*?自治州|.*?区|)(?<area>.*?市|.*?区|.*?地区|.*?县|.*?旗|)(?<detail>.*)";

    /**
     * Special types from _01 to _26. Each even suffix ends with （数电票）, and each repeats the
     * preceding odd text, except _04, whose wording differs from _03.
     */
    public static final String InvoiceSpecialTypeEnum_01 = "建筑服务";

    public static final String InvoiceSpecialTypeEnum_02 = "建筑服务（数电票）";

    public static final String InvoiceSpecialTypeEnum_03 = "不动产租赁";

    public static final String InvoiceSpecialTypeEnum_04 = "不动产经营租赁（数电票）";

    public static final String InvoiceSpecialTypeEnum_05 = "不动产销售";

    public static final String InvoiceSpecialTypeEnum_06 = "不动产销售（数电票）";

    public static final String InvoiceSpecialTypeEnum_07 = "货物运输";

    public static final String InvoiceSpecialTypeEnum_08 = "货物运输（数电票）";

    public static final String InvoiceSpecialTypeEnum_09 = "成品油";

    public static final String InvoiceSpecialTypeEnum_10 = "成品油（数电票）";

    public static final String InvoiceSpecialTypeEnum_11 = "农产品收购";

    public static final String InvoiceSpecialTypeEnum_12 = "农产品收购（数电票）";

    public static final String InvoiceSpecialTypeEnum_13 = "自产农产品销售";

    public static final String InvoiceSpecialTypeEnum_14 = "自产农产品销售（数电票）";

    public static final String InvoiceSpecialTypeEnum_15 = "卷烟";

    public static final String InvoiceSpecialTypeEnum_16 = "卷烟（数电票）";

    public static final String InvoiceSpecialTypeEnum_17 = "旅客运输";

    public static final String InvoiceSpecialTypeEnum_18 = "旅客运输（数电票）";

    public static final String InvoiceSpecialTypeEnum_19 = "机动车";

    public static final String InvoiceSpecialTypeEnum_20 = "机动车（数电票）";

    public static final String InvoiceSpecialTypeEnum_21 = "代收车船税";

    public static final String InvoiceSpecialTypeEnum_22 = "代收车船税（数电票）";

    public static final String InvoiceSpecialTypeEnum_23 = "稀土";

    public static final String InvoiceSpecialTypeEnum_24 = "稀土（数电票）";

    public static final String InvoiceSpecialTypeEnum_25 = "报废产品收购";

    public static final String InvoiceSpecialTypeEnum_26 = "报废产品收购（数电票）";

    public static final String AllEleInvoiceFileHelper_33 = "车牌号:";

    /**
     * This adds ".*?县" to the city group. On "某省甲县乙镇", _01 leaves city empty and puts 甲县 in area.
     * _02 puts 甲县 in city and leaves area empty, with detail 乙镇 in both.
     */
    public static final String AllEleLqAddressSplitUtil_02 = "(?<province>.*?省|.*?自治区|.*?特别行政区|北京市|天津市|上海市|重庆市)(?<city>.*?市区|.*?市|.*?盟|.*?自治州|.*?区|.*?县|)(?<area>.*?市|.*?区|.*?地区|.*?县|.*?旗|)(?<detail>.*)";

    /**
     * _04 equals one of the four municipality alternatives in the province groups above.
     */
    public static final String AllEleLqAddressSplitUtil_03 = "海南省";

    public static final String AllEleLqAddressSplitUtil_04 = "重庆市";

    /**
     * Three full region names as one alternation.
     */
    public static final String InvoiceAllESpecialCheckService_21 = "香港特别行政区|澳门特别行政区|台湾省";

    /**
     * The same city alternatives as _16 plus ".*?县", matching the city group of
     * AllEleLqAddressSplitUtil_02. The trailing empty alternative again allows an empty match.
     */
    public static final String InvoiceAllESpecialCheckService_22 = ".*?市区|.*?市|.*?盟|.*?自治州|.*?区|.*?县|";

    /**
     * Coal type labels _0 to _5: government supply, four long-term contract periods, and market
     * coal.
     */
    public static final String CoalTypeCodeEnum_0 = "政府保供煤";

    public static final String CoalTypeCodeEnum_1 = "长协煤-协议期不足半年";

    public static final String CoalTypeCodeEnum_2 = "长协煤-协议期在半年至一年之间";

    public static final String CoalTypeCodeEnum_3 = "长协煤-协议期在一年至两年之间";

    public static final String CoalTypeCodeEnum_4 = "长协煤-协议期在两年以上";

    public static final String CoalTypeCodeEnum_5 = "市场煤";

    /**
     * Three positional %s slots, with %% producing a literal percent sign. String.format with
     * "5500", "0.8", "30" gives "…5500千卡、干基全硫：0.8%、干燥无灰基挥发分：30%".
     */
    public static final String CoalQualityInfo = "每千克煤炭发热量：%1$s千卡、干基全硫：%2$s%%、干燥无灰基挥发分：%3$s%%";

    /**
     * The colon is optional and may be ASCII or full-width. Group 1 captures 10 to 12 code digits
     * and group 2 the 8 number digits. "发票代码：1234567890 号码：12345678" gives group 1 "1234567890"
     * and group 2 "12345678".
     */
    public static final String OriginalInvoiceSpiltUtil_01 = "发票代码[:：]?\\s*(\\d{10,12})\\s*号码[:：]?\\s*(\\d{8})";

    /**
     * Any of three labels, then exactly 20 digits in group 1. The lookahead (?!\d) rejects a
     * 21-digit run, because \d{20} cannot shorten and the label fixes the start.
     */
    public static final String OriginalInvoiceSpiltUtil_02 = "(?:发票号码|原蓝票号码|数电发票号码)[:：]?\\s*(\\d{20})(?!\\d)";

    /**
     * Has no capture group; it matches only the label and any colon and spacing after it.
     */
    public static final String OriginalInvoiceSpiltUtil_03 = "确认单编号[:：]?\\s*";

    /**
     * The only Gender field in the class.
     */
    public static final String Gender_1 = "男";

}
