/*
 * Holds shared string keys, page-size numbers and event route names for a multi-step workbench
 * over original bills. The steps covered are bill filtering and merging, positive issuing,
 * negative matching, preview and result. Keys ending in CACHE_KEY name cached values such as bill
 * id lists and summary labels. Event routes are slash paths of the form area/side/action. All
 * members are interface constants and therefore implicitly public static final. The string and int
 * values are compile-time constants, so code that uses them gets a copy inlined when compiled.
 * Changing a value therefore means recompiling every user.
 */
package kd.imc.sim.common.constant;

/**
 * 原始单据 - 全电工作台配置参数
 */
public interface OriginalBillAllEWorkbenchConstant {
    /**
     * The key values mix camelCase and lower case, for example "tempSavePreview" next to
     * "workbenchtype". Each must match its counterpart character for character.
     */
    String CUSTOM_WORKBENCH_TYPE = "workbenchtype";
    String TEMP_SAVE_PREVIEW = "tempSavePreview";
    String CURRENT_TAB = "currentTab";

    //单据合并步骤缓存单据id
    String BILL_ID_LIST_CACHE_KEY = "pks";
    //合计总额显示
    String TOTAL_AMOUNT_LABEL_CACHE_KEY = "totalamountlabel";
    //合计项目数量
    String ITEM_COUNT_LABEL_CACHE_KEY = "itemcountlabel";
    //合并预览页面合计合并单据数量
    String MERGE_BILL_COUNT_LABEL_CACHE_KEY = "mergebillcountlabel";
    //合并预览页面合计总金额
    String MERGE_BILL_AMOUNT_LABEL_CACHE_KEY = "mergetotalamountlabel";
    //匹配预览页面合计总金额
    String MATCH_BILL_AMOUNT_LABEL_CACHE_KEY = "matchbillamountlabel";
    //匹配预览页面合计已匹配金额
    String MATCH_BILL_MATCH_AMOUNT_LABEL_CACHE_KEY = "matchamountlabel";
    //匹配预览页面合计未匹配金额
    String MATCH_BILL_UNMATCH_AMOUNT_LABEL_CACHE_KEY = "unmatchamountlabel";
    //关联处理步骤已关联红字数量
    String PROCESS_RELATE_REDCONFIRM_LABEL_CACHE_KEY = "processrelateredconfirm";
    //关联处理合计关联金额
    String PROCESS_RELATE_AMOUNT_LABEL_CACHE_KEY = "processrelateamount";
    //批量操作表名
    String OPERATE_BATCH = "operatebatch";
    //合并关系缓存key
    String MERGE_BILL_RELATION_CACHE_KEY = "mergeRelations";
    //合并原始单据号缓存
    String MERGE_BILL_BILLNO_MAP = "billNoMap";
    /**
     * Plain key with no companion label or id list, unlike the surrounding cache keys.
     */
    String CURRENT_ACCOUNT="currentAccount";
    //单据合并步骤缓存合并单据id
    String MERGEBILL_ID_LIST_CACHE_KEY = "mergebillPks";
    //匹配页面缓存单据id
    String MATCHBILL_ID_LIST_CACHE_KEY = "matchbillPks";
    //开票步骤缓存单据发票id
    String INVOICE_ID_LIST_CACHE_KEY = "invoiceIdPks";
    //开票步骤红冲缓存单据发票id
    String REDINVOICE_ID_LIST_CACHE_KEY = "redInvoiceIdPks";
    //匹配步骤保存匹配结果
    String MATCHBILL_BEGIN_SAVE = "matchBill_begin_save";
    //保存匹配缓存的单据id
    String SAVED_MATCHBILL_ID_LIST_CACHE_KEY="save_matchbillPks";
    //正票开票中状态
    String POSITIVE_BEING_OPEN_ISSUE = "being_open_issue";
    //保存合并缓存的单据id
    String SAVED_MERGEBILL_ID_LIST_CACHE_KEY="save_mergebillPks";

    /**
     * Paging keys, read together with TOTAL and TOTAL_PAGE below.
     */
    String PAGE_INDEX = "pageIndex";
    String PAGE_SIZE = "pageSize";


    String TOTAL = "total";
    String TOTAL_PAGE = "totalPage";

    /**
     * Page size for tab lists, ten times the positive and negative page sizes below.
     */
    int tabPageSize = 100;

    /**
     * The positive and negative sizes are both 10 but are kept as separate constants, so either
     * can change alone.
     */
    int positivePageSize = 10;
    int negativePageSize = 10;

    //自定义初始化事件
    String CUSTOM_INIT= "init";
    //重复初始化事件
    String CUSTOM_REPEAT= "repeatInit";

    //方法路由

    //------------------------------公共-----------------------------
    //显示提示
    String EVENT_SHOW_TIP= "common/tip";
    //Tab切换
    String EVENT_ALLE_CHANGETAB = "common/changeTab";

    //------------------------------原始单据过滤-----------------------------
    //显示原始单据
    String EVENT_SHOW_ORIGINAL_BILL = "bill/showOriginalBill";
    //移除单据
    String EVENT_REMOVE_BILL = "bill/removeBill";
    //查询单据
    String EVENT_QUERY_BILL = "bill/queryBill";
    //合并
    String EVENT_ALLE_MERGE_BILL = "bill/mergebill";
    //更改合并规则
    String EVENT_ALLE_CHANGE_MERGERULE = "bill/changeMergeRule";
    //下一步
    String EVENT_ALLE_NEXT_STEP = "bill/nextSetp";

//------------------------------正票开票-----------------------------
    //查询正票 - 过滤
    String EVENT_ALLE_PROCESS_QUERY_MERGE_BILL = "process/positive/queryPositiveBill";
    //查询发票
    String EVENT_ALLE_PROCESS_QUERYINVOICEBYBILLID = "process/positive/queryInvoiceByBillId";

    //开票方案
    String EVENT_ALLE_PROCESS_SPLITRULE = "process/positive/changeSplitRule";
    //查看合并偏差
    String EVENT_ALLE_PROCESS_QUERYMERGEDEVIATION = "process/positive/queryMergeDeviation";
    //打开定量设置
    String EVENT_ALLE_PROCESS_OPEN_FIXQUANTITY = "process/positive/openFixedQuantity";

    //下一步
    String EVENT_ALLE_PROCESS_NEXTSTEP = "process/positive/nextStep";
    //下一步return
    String EVENT_ALLE_PROCESS_NEXTSTEP_RETURN = "process/positive/nextStepReturn";



    //获取买方信息
    String EVENT_ALLE_PROCESS_QUERY_BUYER= "process/positive/queryBuyer";
    //查询地点
    String EVENT_ALLE_PROCESS_QUERY_PLACE= "process/positive/queryPlace";
    //更改规格
    String EVENT_ALLE_PROCESS_CHANGESPECIFICATION = "process/positive/changeSpecification";

//------------------------------负票匹配-----------------------------

    //负票匹配
    String EVENT_ALLE_PROCESS_NEGATIVE_INVSPECIFY="process/negative/invSpecify";
    //负票匹配return
    String EVENT_ALLE_PROCESS_NEGATIVE_INVSPECIFY_RETURN="process/negative/invSpecify/return";

    /**
     * Auto-match follows the invSpecify pattern: the request route and its "/return" counterpart
     * differ only by that suffix.
     */
    String EVENT_ALLE_PROCESS_NEGATIVE_AUTOMATCH="process/negative/autoMatch";

    /**
     * Uses a "/return" suffix, whereas the positive next-step callback is written
     * "nextStepReturn". Each route string must be used exactly as written.
     */
    String EVENT_ALLE_PROCESS_NEGATIVE_AUTOMATCH_RETURN="process/negative/autoMatch/return";

    /**
     * Cancel, modify and query routes below share the "process/negative/" prefix and have no
     * return variant.
     */
    String EVENT_ALLE_PROCESS_NEGATIVE_CANCELMATCH="process/negative/cancelMatch";

    String EVENT_ALLE_PROCESS_NEGATIVE_MODIFYMATCHBILL="process/negative/modifyMatchBill";

    String EVENT_ALLE_PROCESS_NEGATIVE_QUERY_MATCH_BILL="process/negative/queryNegativeBill";

    /**
     * Same action name as the preview selectAll route; only the "process" versus "preview" prefix
     * tells them apart.
     */
    String EVENT_ALLE_PROCESS_NEGATIVE_SELECT_ALL="process/negative/selectAll";

    //------------------------------结果-----------------------------
    //查看详情
    String EVENT_ALLE_RESULT_SHOW_DETAIL="result/positive/showDetail";
    //负票匹配查看详情
    String EVENT_ALLE_RESULT_NEGATIVE_SHOW_DETAIL="result/negative/showDetail";

    //重新开票
    String EVENT_ALLE_RESULT_ISSUE="result/reIssue";


//------------------------------匹配结果-----------------------------
//查询负票
    String EVENT_ALLE_PREVIEW_QUERY_MATCH_BILL="preview/negative/queryNegativeBill";

//拒绝
    String EVENT_ALLE_PREVIEW_REFUSE = "preview/negative/refuse";

//撤销
    String EVENT_ALLE_PREVIEW_REVOKE = "preview/negative/revoke";

    //上传红字确认单
    String EVENT_ALLE_PREVIEW_UPLOAD_RED_CONFIRM = "preview/negative/uploadRedConfirm";

    //刷新页面
    String EVENT_ALLE_PREVIEW_REFRESH = "preview/negative/refresh";

    /**
     * Counterpart of the process-step selectAll route, distinguished only by the
     * "preview/negative/" prefix.
     */
    String EVENT_ALLE_PREVIEW_NEGATIVE_SELECT_ALL="preview/negative/selectAll";
    //开票
    String EVENT_ALLE_PREVIEW_ISSUE = "preview/negative/issue";


//------------------------------开票预览-----------------------------
    //查询正票 - 过滤
    String EVENT_ALLE_PREVIEW_QUERY_MERGE_BILL = "preview/positive/queryPositiveBill";
    //查询发票
    String EVENT_ALLE_PREVIEW_QUERYINVOICEBYBILLID = "preview/positive/queryInvoiceByBillId";

    /**
     * Goes back from the positive preview to the previous step.
     */
    String EVENT_ALLE_PREVIEW_PRESTEP = "preview/positive/preStep";

    /**
     * A full route under "preview/positive/", distinct from the bare "repeatInit" value of
     * CUSTOM_REPEAT.
     */
    String EVENT_ALLE_PREVIEW_REPEATINIT = "preview/positive/repeatInit";

    //生成预览
    String EVENT_ALLE_INVOICE_PREVIEW = "preview/positive/invoicePreview";
}
