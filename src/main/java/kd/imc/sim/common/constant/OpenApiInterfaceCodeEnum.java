/*
 * Maps each open-API interface code to the fully qualified name of the service implementation
 * class that handles it. Each constant carries a package group (such as bill, invoice, vehicle, qr
 * or alle), the code string, a description and a simple class name. The constructor joins a fixed
 * base package, the group and the class name into impl. Callers look up a constant with
 * getInterfaceByCode using the code string they received, then read getImpl for the class name. In
 * every constant listed, desc repeats the code string. Some codes do not mirror the constant name,
 * for example REDCONFIRMBILL_QUERY uses "ALLE.REDCONFIRMBILL.QUERY", so lookup must go by code
 * rather than by valueOf.
 */
package kd.imc.sim.common.constant;

import kd.sdk.annotation.SdkDeprecated;

/**
 * @Description  OpenApiServiceImpl 接口名称枚举
 */
public enum OpenApiInterfaceCodeEnum {

    /**
     * 接收原始单据接口
     */
    BILL_RECEIVE("bill","BILL.RECEIVE","BILL.RECEIVE","BillReceiveServiceImpl"),

    /**
     * 清除缓存数据接口
     */
    BILL_CLEAR_CACHE("bill","BILL.CLEAR.CACHE","BILL.CLEAR.CACHE","BillClearCacheServiceImpl"),

    /**
     * 查询可开票项目信息
     */
    BILL_QUERY_ITEM_ISSUE("bill","BILL.QUERY.ITEM.ISSUE","BILL.QUERY.ITEM.ISSUE","BillQueryItemIssueServiceImpl"),

    /**
     * 作废单据接口
     */
    BILL_CANCEL("bill","BILL.INVOICE.CANCEL","BILL.INVOICE.CANCEL","BillCancelServiceImpl"),

    /**
     * 开票请求
     */
    BILL_CREATE("bill","BILL.INVOICE.CREATE","BILL.INVOICE.CREATE","BillCreateServiceImpl"),
    /**
     * 查验请求
     */
    BILL_CHECK("bill","BILL.INVOICE.CHECK","BILL.INVOICE.CHECK","BillCheckServiceImpl"),

    /**
     * 风险单据处理
     */
    BILL_QUERY_REJECT("bill","BILL.QUERY.REJECT","BILL.QUERY.REJECT","BillQueryRejectImpl"),
    /**
     * 快速红冲
     */
    BILL_QUICK_RED("bill","BILL.QUICK.RED","BILL.QUICK.RED","BillQuickRedServiceImpl"),
    /**
     * 下推单据
     */
    BILL_PUSH("bill","BILL.PUSH","BILL.PUSH","BillPushServiceImpl"),

    /**
     * 获取单据发票明细
     */
    BILL_PREVIEW("bill","BILL.PREVIEW","BILL.PREVIEW","BillPreviewServiceImpl"),
    /**
     * 获取单据匹配到的票据
     */
    BILL_INVOICE_QUERY("bill","BILL.INVOICE.QUERY","BILL.INVOICE.QUERY","BillInvoiceQueryImpl"),
    /**
     * 撤回接口
     */
    BILL_WITHDRAW("bill","BILL.WITHDRAW","BILL.WITHDRAW","BillWithdrawImpl"),
    /**
     * 冲正接口
     */
    BILL_REVERSE_CREATE("bill","BILL.REVERSE.CREATE","BILL.REVERSE.CREATE","BillReverseCreateServiceImpl"),
    /**
     * 补开接口
     */
    BILL_REISSUE_CREATE("bill","BILL.REISSUE.CREATE","BILL.REISSUE.CREATE","BillReIssueCreateServiceImpl"),
    /**
     * 根据参数,获取单一单据的发票
     */
    BILL_QUERY_ONE("bill","BILL.QUERYONE","BILL.QUERYONE","BillQueryOneServiceImpl"),

    /**
     * 查询链接接口  -  星空入口
     */
    BILL_STARRY_KEY_QUEYR("bill","BILL.STARRYSKY.QUERY","BILL.STARRYSKY.QUERY","StarrySkyBillInvoiceQueryImpl"),

    /**
     * 查询链接接口  -  EAS入口
     */
    BILL_EAS_QUEYR("bill","BILL.EAS.QUERY","BILL.EAS.QUERY","EasBillInvoiceQueryImpl"),
    /**
     * 单据匹配接口
     */
    BILL_MATCH("bill","BILL.MATCH","BILL.MATCH","BillMatchServiceImpl"),
    /**
     * 单据匹配结果接口
     */
    BILL_MATCH_RESULT("bill","BILL.MATCH.RESULT","BILL.MATCH.RESULT","BillMatchResultServiceImpl"),
    /**
     * 下推单据(接口二)
     */
    BILL_PUSH_V2("bill","BILL.PUSH.V2","BILL.PUSH.V2","BillPushNewServiceImpl"),

    /**
     * 获取单据匹配到的票据(接口二)
     */
    BILL_INVOICE_QUERY_V2("bill","BILL.INVOICE.QUERY.V2","BILL.INVOICE.QUERY.V2","BillInvoiceNewQueryImpl"),
    /**
     * 开票申请
     */
    INVOICE_OPEN("invoice","INVOICE.OPEN","INVOICE.OPEN","InvoiceOpenServiceImpl"),

    /**
     * 快速开票
     */
    INVOICE_CREATE("invoice","INVOICE.CREATE","INVOICE.CREATE","InvoiceCreateServiceImpl"),

    /**
     * 邮件及短信重发
     */
    INVOICE_RESEND("invoice","INVOICE.RESEND","INVOICE.RESEND","EmailAndMsgResendServiceImpl"),

    /**
     * 发票导入
     */
    INVOICE_IMPORT("invoice","INVOICE.IMPORT","INVOICE.IMPORT","InvoiceApiImportImpl"),

    /**
     * 快速申请红字
     */
    QUICK_RED("invoice","QUICK.RED","QUICK.RED","QuickRedInvoiceServiceImpl"),

    /**
     * 发票作废
     */
    INVOICE_CANCEL("invoice","INVOICE.CANCEL","INVOICE.CANCEL","InvoiceCancelServiceImpl"),

    /**
     * 发票查询
     */
    INVOICE_QUERY("invoice","INVOICE.QUERY","INVOICE.QUERY","InvoiceQueryServiceImpl"),

    /**
     * 发票打印
     */
    INVOICE_PRINT("invoice","INVOICE.PRINT","INVOICE.PRINT","InvoicePrintServiceImpl"),

    /**
     * 开具机动车票
     */
    INVOICE_OPEN_VEHICLE("vehicle","INVOICE.OPEN.VEHICLE","INVOICE.OPEN.VEHICLE","VehicleInvoiceOpenServiceImpl"),

    /**
     * 申请机动车票红字接口
     */
    INVOICE_RED_VEHICLE("vehicle","INVOICE.RED.VEHICLE","INVOICE.RED.VEHICLE","VehicleInvoiceRedServiceImpl"),

    /**
     * 机动车发票作废
     */
    VEHICLE_INVOICE_CANCEL("vehicle","INVOICE.CANCEL.VEHICLE","INVOICE.CANCEL.VEHICLE","VehicleInvoiceCancelServiceImpl"),

    /**
     * 机动车查询
     */
    INVOICE_QUERY_VEHICLE("vehicle","INVOICE.QUERY.VEHICLE","INVOICE.QUERY.VEHICLE","VehicleInvoiceQueryServiceImpl"),

    /**
     * 机动车信息查询
     */
    ALLE_VEHICLE_INFO_QUERY("vehicle","QUIERY.VEHICLE.INFO","QUIERY.VEHICLE.INFO","VehicleInfoQueryServiceImpl"),

    /**
     * 机动车打印页查询
     */
    ALLE_VEHICLE_PRINT_QUERY("vehicle","QUIERY.VEHICLE.PRINT.PAGE","QUIERY.VEHICLE.PRINT.PAGE","VehicleInvoicePrintPageServiceImpl"),

    /**
     * 红字专用发票信息单申请
     */
    REDINFOBILL_APPLY("redinfo","REDINFOBILL.APPLY","REDINFOBILL.APPLY","RedInfoBillApplyServiceImpl"),

    /**
     * 红字专用发票信息单下载
     */
    REDINFOBILL_DOWNLOAD("redinfo","REDINFOBILL.DOWNLOAD","REDINFOBILL.DOWNLOAD","RedInfoBillDownloadServiceImpl"),

    /**
     * 查询开票点信息
     */
    EQINFO_FIND("common","EQINFO.FIND","EQINFO.FIND","FindEquipmentServiceImpl"),

    /**
     * 查询发票票种信息
     */
    INVOICETYPE_QUERY("common","INVOICETYPE.QUERY","INVOICETYPE.QUERY","GetInvoiceTypeImpl"),

    /**
     * 查询发票库存
     */
    INVOICE_STOCK_QUERY("common","INVOICE.STOCK.QUERY","INVOICE.STOCK.QUERY","InvoiceStockQueryImpl"),

    /**
     * 查询开票机库存
     */
    EQUIPMENT_STOCK_QUERY("common","EQUIPMENT.STOCK.QUERY","EQUIPMENT.STOCK.QUERY","QueryStockImpl"),

    /**
     * 获取原始单据信息
     */
    QR_GET_BILL("qr","QR.GET.BILL","QR.GET.BILL","QRGetBillServiceImpl"),

    /**
     * 获取原始单据信息(列表)
     */
    QR_GET_BILL_LIST("qr","QR.GET.BILL_LIST","QR.GET.BILL_LIST","QRGetBillListServiceImpl"),

    /**
     * 扫码开票
     */
    QR_INVOICE_OPEN("qr","QR.INVOICE.OPEN","QR.INVOICE.OPEN","QRInvoiceOpenServiceImpl"),

    /**
     * 同步卡包状态
     */
    IMAC_SYNC_CARDBAG("qr","IMAC.SYNC.CARDBAG","IMAC.SYNC.CARDBAG","ImacSyncCardBagStateServiceImpl"),

    /**
     * 扫码开票补推邮箱和短信
     */
    QR_INVOICE_EMAIL("qr","QR.INVOICE.EMAIL","QR.INVOICE.EMAIL","IMacMsgResendServiceImpl"),

    /**
     * 存储扫码开票的买方信息
     */
    QR_SAVE_BUYER("qr","QR.SAVE.BUYER","QR.SAVE.BUYER","QRSaveBuyerServiceImpl"),

    /**
     * 获取二维码链接
     */
    QR_GET_SCANURL("qr","QR.GET.SCANURL","QR.GET.SCANURL","QRGetScanUrlServiceImpl"),

    /**
     * 扫码开票 - 获取用户设置的字段列表
     */
    QR_GET_FIELD_SETTING("qr","QR.GET.FIELD.SETTING","QR.GET.FIELD.SETTING","QRGetFieldSettingServiceImpl"),

    /**
     * 获取上传单据设置的配置
     */
    QR_GET_BILL_CENTER_CONFIG("qr","QR.GET.BILL_CENTER_CONFIG","QR.GET.BILL_CENTER_CONFIG","QRGetBillCenterConfigServiceImpl"),

    /**
     * 调整开票配置
     */
    QR_CHANGE_ISSUE_CONFIG_("qr","QR.CHANGEISSUE.CONFIG","QR.CHANGEISSUE.CONFIG","QrChangeIssueConfigImpl"),

    /**
     * 换版回调接口
     */
    QR_RENEW_INVOICE("qr","QR.RENEW.INVOICE","QR.RENEW.INVOICE","QrRenewInvoiceImpl"),

    /**
     * 全电开票
     */
    ALLE_INVOICE_OPEN("alle","ALLE.INVOICE.OPEN","ALLE.INVOICE.OPEN","InvoiceOpenAllEServiceImpl"),
    /**
     * 添加组织及公司信息
     */
    YYPT_ADD_ORG("alle","YYPT.ADD.ORG","YYPT.ADD.ORG","AllEAddOrgAndCompanyImpl"),

    /**
     * 全电快速红冲接口
     */
    ALLE_INVOICE_RED("alle","ALLE.INVOICE.RED","ALLE.INVOICE.RED","AllEQuickRedInvoiceServiceImpl"),

    /**
     * 查询授信额度
     */
    CREDITLINE_QUERY("alle","CREDITLINE.QUERY","CREDITLINE.QUERY","AllEQueryCreditQuotaServiceImpl"),

    /**
     * 全电发票查询
     */
    ALLE_INVOICE_QUERY("alle","ALLE.INVOICE.QUERY","ALLE.INVOICE.QUERY","AllEInvoiceQueryServiceImpl"),

    /**
     * 批量查询发票信息
     */
    ALLE_BATCH_QUERY("alle","ALLE.BATCH.QUERY","ALLE.BATCH.QUERY","AllEInvoiceBatchQueryServiceImpl"),

    /**
     * 全电登录检测接口
     */
    ALLE_LOGIN_CHECK("alle","ALLE.LOGIN.CHECK","ALLE.LOGIN.CHECK","AllELoginCheckServiceImpl"),

    /**
     * 账号检测接口
     */
    ALLE_ACCOUNT_CHECK("alle","ALLE.ACCOUNT.CHECK","ALLE.ACCOUNT.CHECK","RpaCheckTaxAccountImpl"),

    /**
     * 红字确认单申请接口
     */
    REDCONFIRMBILL_APPLY("redconfirm","REDCONFIRMBILL.APPLY","REDCONFIRMBILL.APPLY","RedConfirmBillApplyServiceImpl"),

    /**
     * 红字确认单查询接口
     */
    REDCONFIRMBILL_QUERY("redconfirm","ALLE.REDCONFIRMBILL.QUERY","ALLE.REDCONFIRMBILL.QUERY","RedConfirmBillQueryServiceImpl"),

    /**
     * 红字确认单撤销接口
     */
    REDCONFIRMBILL_REVOKE("redconfirm","REDCONFIRMBILL.REVOKE","REDCONFIRMBILL.REVOKE","RedConfirmBillRevokeServiceImpl"),

    /**
     * 红字确认单确认接口
     */
    REDCONFIRMBILL_CONFIRM("redconfirm","REDCONFIRMBILL.CONFIRM","REDCONFIRMBILL.CONFIRM","RedConfirmBillConfirmServiceImpl"),

    /**
     * 发票回调接口
     */
    ISMC_CALLBACK_INVOICE("ismc","ISMC.CALLBACK.INVOICE","ISMC.CALLBACK.INVOICE","ISMCCallbackInvoiceServiceImpl"),

    /**
     * EAS回调配置初始化接口
     */
    EAS_CALLBACK_CONFIG_INIT("eas","CALLBACK.CONFIG.INIT","CALLBACK.CONFIG.INIT","EasCallBackConfigInitImpl"),

    /**
     * 星空回调配置初始化接口
     */
    XK_CALLBACK_CONFIG_INIT("xk","XK.CALLBACK.CONFIG.INIT","XK.CALLBACK.CONFIG.INIT","XkCallBackConfigInitImpl"),

    /**
     * 风控解锁接口
     */
    RISK_CONTROL_UNLOCK("risk","RISK.CONTROL.UNLOCK","RISK.CONTROL.UNLOCK","RiskControlUnlockServiceImpl"),
    /**
     * 发票入账查询
     */
    INVOICE_ACCOUNT_QUERY("invoice","INVOICE.ACCOUNTING.QUERY","INVOICE.ACCOUNTING.QUERY","InvoiceAccountingQueryServiceImpl"),

    /**
     * 跨区域查询参数
     */
    CROSSREGION_QUERY("alle","CROSSREGION.QUERY","CROSSREGION.QUERY","AllECrossRegionQueryServiceImpl"),

    /**
     * 跨区查询数据接口
     */
    CROSSREGION_DATA_QUERY("alle","CROSSREGION.DATA.QUERY","CROSSREGION.DATA.QUERY","AllECrossRegionDataQueryServiceImpl");

    /**
     * Group segment placed between the base package and the class name; it is kept without the
     * trailing dot.
     */
    private String packagePrefix;
    /**
     * Lookup key matched by getInterfaceByCode; only the constructor assigns these fields.
     */
    private String code;
    private String desc;
    /**
     * Holds the fully qualified class name, never the simple name passed to the constructor.
     */
    private String impl;

    /**
     * 实现类全名由包前缀拼接得到
     */
    private OpenApiInterfaceCodeEnum(String packagePrefix,String code,String desc,String impl ){
        // Worked example for BILL_RECEIVE: "kd.imc.sim.formplugin.openapi.service.impl." + "bill"
        // + '.' gives "...impl.bill.". The char is appended as text because the left operand is
        // already a String.
        String PACKAGE_NAME="kd.imc.sim.formplugin.openapi.service.impl." + packagePrefix + '.';
        this.packagePrefix=packagePrefix;
        this.code=code;
        this.desc=desc;
        // Continuing the example, impl becomes
        // "kd.imc.sim.formplugin.openapi.service.impl.bill.BillReceiveServiceImpl". A class moved
        // to another package group would need its prefix changed here as well.
        this.impl= PACKAGE_NAME + impl;
    }

    /**
     * 根据code查找接口，找不到时返回null
     */
    public static OpenApiInterfaceCodeEnum getInterfaceByCode(String code ){
        // Linear scan in declaration order. values() returns a fresh array on each call. If two
        // constants ever shared a code, the one declared first would win.
        for(OpenApiInterfaceCodeEnum apiCode:OpenApiInterfaceCodeEnum.values()){
            // The comparison is exact and case-sensitive, so "bill.receive" matches nothing. A
            // null argument makes equals return false for every constant, so the method returns
            // null rather than throwing.
            if(apiCode.getCode().equals(code)){
                return apiCode;
            }
        }
        // Reached for an unknown, misspelled or null code. Callers must handle the null
        // themselves.
        return null;
    }

    /**
     * Returns only the group, such as "bill", not the base package.
     */
    public String getPackagePrefix() {
        return packagePrefix;
    }

    @SdkDeprecated
    public String getCode() {
        return code;
    }

    /**
     * For every constant shown, this returns the same string as getCode.
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Returns the full class name built in the constructor, for example
     * "...impl.invoice.InvoiceOpenServiceImpl" for INVOICE_OPEN.
     */
    public String getImpl(){
        return impl;
    }
}
