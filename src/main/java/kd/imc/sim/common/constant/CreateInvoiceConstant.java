/*
 * Holds the string identifiers the blue-invoice entry form uses for its controls, custom-control
 * events, dialog form ids and close-callback keys. Per the field comments, a button control
 * reports its action under eventkey, together with rowid and rowData for the affected row, and the
 * EVENT_ values name such actions. Dialogs have a FORM_ID_ value and a matching CLOSE_CALLBACK_ or
 * CLOSE_CALL_BACK_ value, so the two are kept side by side. Several selectors pair with a key
 * holding the previous value and a has_change flag, and KEY_WAIT_FROM_BILL takes "0" or "1" to set
 * how much stays editable after loading from a bill.
 */
package kd.imc.sim.common.constant;

/**
 * Description:蓝票录入界面控件常量
 */
public class CreateInvoiceConstant {

    /**
     * 快捷查询窗口FLEX 卖方相关
     */
    public static final String CUSTOM_VIEW_KEY_QUERY_SALER_TITLE = "salernamediy";
    /**
     * Seller-side values are spelled with "saler" or "Saler" (salernamediy, customsalername,
     * queryTitleSaler, chooseTitleSaler, saleraddr), while the buyer quick-query key is
     * querytitlediy, so the two sides follow no shared pattern and must be taken from these
     * constants.
     */
    public static final String FLEX_PANEL_SELLER_TITLE_CUSTOM_VIEW = "customsalername";
    /**
     * Key of the seller-title flex panel, separate from the seller custom view key customsalername
     * just above; the two strings differ and must not be swapped.
     */
    public static final String FLEX_PANEL_SELLER_TITLE = "flexsalername";

    /**
     * 快捷查询窗口FLEX 买方相关
     */
    public static final String CUSTOM_VIEW_KEY_QUERY_BUYER_TITLE = "querytitlediy";


    /**
     * Key of the custom control for the item details; addNewRow further down is documented as an
     * event of this item detail table.
     */
    public static final String CUSTOM_VIEW_KEY_ITEMS_DETAIL = "customcontrolap";



    /**
    * 标记从单据中读取数据后,是否可编辑页面和税种
    */
    public static final String KEY_WAIT_FROM_BILL = "waitFromBill";

    /**
     * 标记从单据中读取数据后,只能编辑税种
     */
    public static final String VALUE_WAIT_FROM_BILL_EDIT_TAX = "0";

    /**
     * 标记从单据中读取数据后,可编辑所有
     */
    public static final String VALUE_WAIT_FROM_BILL_EDIT_ALL = "1";


    /**
     * Has no Javadoc; its value "click_edit" differs from ITEM_EDIT's "edit", so the two are
     * separate keys.
     */
    public static final String CLICK_EDIT = "click_edit";


    /**
     * 剩余开票控件的flex key
     */
    public static final String FLEX_SURPLUS = "flexsurplus";
    /**
     * 开票机号控件的flex key
     */
    public static final String FLEX_DEV = "flexdev";

    /**
     * 开票员名称控件的flex key
     */
    public static final String FLEX_ACCOUNT = "flexaccount";

    /**
     * 事件：显示提示消息
     */
    public static final String EVENT_SHOW_TIP_NOTIFICATION = "tipNotify";
    /**
     * 事件：显示成功提示消息
     */
    public static final String EVENT_SHOW_SUCCESS_NOTIFICATION = "success";

    /**
     * 事件：查询抬头规则
     */
    public static final String EVENT_QUERY_TITLE = "queryTitle";
    /**
     * 事件：查询抬头规则(卖方)
     */
    public static final String EVENT_QUERY_TITLE_SELLER = "queryTitleSaler";

    /**
     * 事件：跨域HTTP请求
     */
    public static final String EVENT_CROSSHTTP = "crossHttp";

    /**
     * 事件：查询商品
     */
    public static final String EVENT_QUERY_GOODS = "queryGoods";

    /**
     * 事件：加载数据
     */
    public static final String EVENT_LOAD_DATA = "loadData";

    /**
     * 事件：加载抬头信息
     */
    public static final String EVENT_LOAD_TITLE_DATA = "titleLoadData";


    /**
    * 事件：添加扣除项目
    */
    public static final String EVENT_ADD_DEDUCTION = "addDeduction";

    /**
     * 事件：返回扣除项目
     */
    public static final String EVENT_RETURN_DEDUCTION = "returncezs";

    /**
     * 事件：扣除项目返回明细表格数据
     */
    public static final String EVENT_GET_ITEMS = "getItems";

    /**
     * 事件：发票号码全选
     */
    public static final String EVENT_CHOOSE_ALL_EINVOICE = "chooseAllEInvoice";
    /**
     * 事件：发票号码勾选
     */
    public static final String EVENT_CHOOSE_INVOICE = "chooseInvoice";
    /**
     * 事件：打开折扣
     */
    public static final String EVENT_DISCOUNT = "opendiscount";

    /**
     * 折扣回调
     */
    public static final String CLOSE_CALL_BACK_DISCOUNT = "close_call_back_discount";
    /**
     * 事件：提交表格数据
     */
    public static final String EVENT_SUBMIT_DATA = "submitdata";

    /**
     * 事件：含税标志修改
     */
    public static final String EVENT_CHANGE_HSBZ = "sethsbz";

    /**
     * 事件：征收方式修改
     */
    public static final String EVENT_CHANGE_ZSFS = "setzsfs";

    /**
     * 事件：开票类型修改
     */
    public static final String EVENT_CHANGE_KPLX = "setkplx";

    /**
     * 事件：按钮-选择税务特殊行业商品编码标记
     */
    public static final String EVENT_CHANGE_SPECIAL_TYPE = "setSpecialtype";


    /**
     * 按钮控件返回的：事件KEY
     */
    public static final String CUSTOM_EVENT = "eventkey";

    /**
     * 按钮控件返回的：参数,当前操作行
     */
    public static final String CURRENT_ROW = "rowid";

    /**
     * 按钮控件返回的：参数,当前操作行数据
     */
    public static final String CURRENT_ROW_DATA = "rowData";


    /**
     * 下拉控件：含税标志
     */
    public static final String SELECTOR_TAX_FLAG = "hsbz";

    /**
     * 下拉控件：特殊类型
     */
    public static final String SELECTOR_SPECIAL_TYPE = "specialtype";

    /**
     * 复选框：烟草标记
     */
    public static final String CHECKBOX_TOBACCO = "checkboxtobacco";

    /**
     * 下拉控件：征收方式
     */
    public static final String SELECTOR_ZSFS = "taxedtype";

    /*
     * 原有征收方式的暂存
     */
    public static final String TAXED_TYPE_OLD_VALUE = "taxedtypeold";

    /**
     * 标记改变过征收方式
     */
    public static final String HAS_CHANGE_ZSFS = "has_change_zsfs";

    /**
     * 下拉控件：开票类型
     */
    public static final String SELECTOR_ISSUE_TYPE = "issuetype";

    /**
     * 开票类型原有信息的暂存
     */
    public static final String KEY_ISSUE_TYPE_OLD_VALUE = "issue_type_old_value";

    /**
     * 标记改变开票类型
     */
    public static final String HAS_CHANGE_ISSUE_TYPE = "has_change_issue_type";

    /**
     * 预先勾选的特殊商品编码备注
     * */
    public static final String KEY_PRE_CHECK_SPECIAL_GOODCODE_REMARK = "pre_check_special_goodcode_remark";

    /**
     * 票类选择框
     */
    public static final String SELECTOR_INVOICE_TYPE="invoicetype";

    /**
     * 额外增加标记改变过票类的标记
     */
    public static final String HAS_CHANGE_INVOICE_TYPE="has_change_invoice_type";

    /**
     * 更新买方税号的事件
     */
    public static final String EVENT_UPDATE_BUYER_TAX_NO = "updateBuyerTaxNo";

    /**
     * 更新卖方税号的事件
     */
    public static final String EVENT_UPDATE_BUYER_TAX_NO_SELLER = "updateBuyerTaxNoSaler";

    /**
     * 买方税号提示框
     */
    public static final String TIP_BUYER_TAX_NO = "tipnsrsbh";

    /**
     * 买方地址提示框
     */
    public static final String TIP_BUYER_ADDR = "tipdzdh";

    /**
     * 买方银行提示框
     */
    public static final String TIP_BUYER_BANK = "tipyhzh";

    /**
     * 卖方税号提示消息框
     */
    public static final String TIP_SALE_TAX_NO = "tipsaletaxno";

    /**
     * 卖方地址提示消息框
     */
    public static final String TIP_SALE_ADDR = "tipsaleaddr";

    /**
     * 卖方银行提示消息框
     */
    public static final String TIP_SALE_BANK = "tipsalebank";

    /**
     * 刷新按钮
     */
    public static final String ITEM_FLUSH="btnflush";

    /**
     * 开票按钮
     */
    public static final String ITEM_OPEN_INVOICE="openinvoice";

    /**
     * 开红票按钮
     */
    public static final String ITEM_ISSUE_RED="btnred";

    /**
     * 保存按钮
     */
    public static final String ITEM_SAVE="btnsave";

    /**
     * 退出按钮
     */
    public static final String ITEM_EXIST="baritemap2";

    /**
     * 编辑按钮
     */
    public static final String ITEM_EDIT="edit";

    /**
     * 取消按钮
     */
    public static final String ITEM_CANCEL="cancel";

    /**
     * 预览按钮
     */
    public static final String ITEM_PREVIEW="btnpreview";

    /**
     * 新增按钮
     */
    public static final String ITEM_INSERT="btninsert";

    /**
     * 蓝票录入界面 买方银行地址 回调类型标识
     */
    public static final String CLOSE_CALL_BACK_BUYER_BANK_ADDR = "close_call_back_buyer_bank_addr";

    /**
     * 蓝票录入界面 卖方银行地址 回调类型标识
     */
    public static final String CLOSE_CALL_BACK_SELLER_BANK_ADDR = "close_call_back_seller_bank_addr";

    /**
     * 蓝票录入界面 买方名称回调类型标识
     */
    public static final String CLOSE_CALL_BACK_BUYER_NAME = "close_call_back_buyer_name";

    /**
     * 蓝票录入界面 卖方名称回调类型标识
     */
    public static final String CLOSE_CALL_BACK_SELLER_NAME = "close_call_back_seller_name";

    /**
     * 扣除项目表单标识
     */
    public static final String FORM_ID_SIM_DEDUCTION_DIALOG = "sim_deduction_dialog";


    /**
     * 扣除项目回调类型标识
     */
    public static final String CLOSE_CALLBACK_CONFIRM_DEDUCTION = "callback_sim_deduction_dialog";

    /**
     * 录入红字发票表单标识
     */
    public static final String FORM_ID_SIM_INPUT_RED_INVOICE = "sim_input_red_invoice";


    /**
     * 录入红字发票回调类型标识
     */
    public static final String CLOSE_CALLBACK_INPUT_RED_INVOICE = "callback_sim_input_red_invoice";


    /**
     * 显示发票弹框表单标识
     */
    public static final String FORM_ID_SIM_SHOW_INVOICE_DIALOG = "sim_show_invoice_dialog";

    /**
     * 发票号码选择弹框表单标识
     */
    public static final String FORM_ID_SIM_INVOICE_VOLUMN_INFO = "sim_invoice_volumn_info";

    /**
     * 选择发票号码弹框回调类型标识
     */
    public static final String CLOSE_CALLBACK_SIM_INVOICE_VOLUMN_INFO = "callback_sim_invoice_volumn_info_dialog";

    /**
     * 选择发票号码后开票回调类型标识
     */
    public static final String CLOSE_CALLBACK_SIM_INVOICE_VOLUMN_INFO_ISSUREINVOICE = "callback_sim_invoice_volumn_info_and_issueinvoice";


    /**
     * 发票打印确认表单标识
     */
    public static final String FORM_ID_SIM_INVOICE_PRINT_CONFIRM = "sim_invoice_print_confirm";

    /**
     * 确认格式后进行打印回调类型标识
     */
    public static final String CLOSE_CALLBACK_SIM_INVOICE_PRINT_CONFIRM = "callback_sim_invoice_print_confirm";


    /**
     * 卖方信息地址
     */
    public static final String KEY_SELLER_ADDR = "saleraddr";

    /**
     * 选择抬头信息
     */
    public static final String EVENT_CHOOSE_TITLE = "chooseTitle";
    /**
     * 选择卖方信息
     */
    public static final String EVENT_CHOOSE_SALE_TITLE = "chooseTitleSaler";

    /**
     * 扣除类型
     */
    public static final String KEY_DEDUCTION = "deduction";

    /**
     * 合计金额
     */
    public static final String KEY_AMOUNT = "amount";

    /**
     * 票据抬头LABEL
     */
    public static final String KEY_INVOICE_TITLE = "invoicetitle";

    /**
     * 票种LABEL
     */
    public static final String KEY_LABEL_INVOICE_TYPE="labeinvoicetype";

    /**
     * 用于标识当前税控类的标识,做参数使用
     */
    public static final String MARK_TAX_CLOSE="mark_tax_close";

    /**
     * 当前税控类型设备编码
     */
    public static final String CURRENT_TAX_EQUIPMENT="taxequipment";

    /**
     * 用于标识当前税控类已连接,做参数使用
     */
    public static final String CURRENT_TAXDIFF ="taxdiff";

    /**
     * 当前税控灯显示
     */
    public static final String FLEX_PANEL_TAX_DIFF ="taxdiffflex";

    /**
     * 开票提交确认回调标识
     */
    public static final String CONFIRM_CALLBACK_LYOPENINVOICECOMMIT="LYOpenInvoiceCommitCallBack";

    /**
     * 商品明细：新增行事件
     */
    public static final String EVENT_ADD_ROW= "addNewRow";

    /**
     * 保存确认回调标识
     */
    public static final String CONFIRM_SAVE="confirm_save";

}
