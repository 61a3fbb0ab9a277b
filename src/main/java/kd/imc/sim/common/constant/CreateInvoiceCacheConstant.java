/*
 * Collects the string keys under which the invoice-issuing form caches its working data. These
 * cover the batch identifiers, the loaded blue-invoice rows with their deduction, freight,
 * itinerary and ticket companions, the copies kept for issuing, the edit mode, batch parameters
 * and values passed between dialogs. The load* keys and the item keys form parallel sets per data
 * kind. Every value must stay distinct from the others in this class, otherwise two cached items
 * would overwrite each other under one key.
 */
package kd.imc.sim.common.constant;

/**
 * Description:开票单据控件数据缓存KEY
 */
public class CreateInvoiceCacheConstant {
    /**
     * 缓存当前开票的批次流水号
     */
    public static final String CACHE_KEY_BATCH_FID = "invoiceBatchFid";

    /**
     * 上一次开票的票类
     */
    public static final String CACHE_KEY_LATEST_INVOICETYPE = "CACHE_KEY_LATEST_INVOICETYPE";

    /**
     * 缓存当前开票的批次流水号
     */
    public static final String CACHE_KEY_BATCH_ORDER_NO = "batchOrderNo";

    /**
     * 缓存蓝票数据
     */
    public static final String CACHE_KEY_LOAD_ITEM = "loadItems";

    /**
     * 缓存扣除项目数据,当用户没有保存,系统触发保存,重新生成发票
     */
    public static final String CACHE_KEY_LOAD_DEDUC_ITEM = "loadDeducItems";

    /**
     * 缓存货运单,当用户没有保存,系统触发保存,重新生成发票
     */
    public static final String CACHE_KEY_LOAD_FREIGHT_ITEM = "loadFreightItems";

    /**
     * 缓存行程单,当用户没有保存,系统触发保存,重新生成发票
     */
    public static final String CACHE_KEY_LOAD_TRAVELER_ITEM = "loadTravelerItems";

    /**
     * 缓存机票或船票,当用户没有保存,系统触发保存,重新生成发票
     */
    public static final String CACHE_KEY_LOAD_VESSEL_SHIP_ITEM = "loadVesselShipItems";

    /**
     * Tax-flag key that sits with the load* group of loaded-row keys; it has no pair among the
     * item keys below.
     */
    public static final String CACHE_KEY_LOAD_TAX_FLAG = "loadTaxFlag";

    /**
     * 保存发票缓存使用
     */
    public static final String CACHE_KEY_INVOICE_ITEM = "issueItemData";

    /**
     * 保存扣除项目缓存
     */
    public static final String CACHE_KEY_DEDUC_ITEM = "issueDeducItem";

    /**
     * 保存货运单的缓存
     */
    public static final String CACHE_KEY_FREIGHT_ITEM = "freightItem";

    /**
     * 保存行程单的缓存
     */
    public static final String CACHE_KEY_TRAVELER_ITEM = "travelerItem";

    /**
     * 保存机票或船票
     */
    public static final String CACHE_KEY_VESSEL_SHIP_ITEM = "vesselShipItem";

    /**
     * 缓存是正常开票，或者价格平账、金额平账的数据
     */
    public static final String CACHE_KEY_EDIT_TYPE = "editType";
    /**
     * 保存批量开票的参数信息以及 开票数据信息，给后续批量开票读取使用
     */
    public static final String CACHE_KEY_BATCH_SAVE = "batchSave";


    /**
     * 开票机号
     */
    public static final String CACHE_KEY_EQUIPMENT_NO = "equipment_no";

    /**
     * Seller tax number key, kept next to the machine number; both values use snake_case, unlike
     * the camelCase load keys, so the literal cannot be guessed from the constant name.
     */
    public static final String CACHE_KEY_SELLER_TAX_NO = "seller_tax_no";

    /**
     * 选中单据后额外输入的发票种类
     */
    public static final String CACHE_KEY_SELECT_BILL_ISSUETYPE = "select_bill_issyetype";

    /**
     * 选中单据后额外输入的下一步参数
     */
    public static final String CACHE_KEY_SELECT_BILL_NEXT_PARAM = "select_bill_next_param";

    /**
     * 红票信息对话框传递到开票对话框的参数
     */
    public static final String CACHE_KEY_REDINFO_INVOICE_PARAM = "redinfo_invoice_param";

    /**
     * 红票信息对话框传递到开票对话框的参数
     */
    public static final String CACHE_KEY_REDINFO_DB_PARAM = "redinfo_db_param";

}
