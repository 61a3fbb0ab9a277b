package kd.imc.sim.common.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.constant.TaxRate;
import kd.imc.bdm.common.dto.BillInpatientChargeVO;
import kd.imc.bdm.common.dto.BillInpatientMedicalVO;
import kd.imc.bdm.common.dto.BillOutpatientMedicalVO;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BeanUtil;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoiceCheckService {
    public static final String GBK_LEN_ERR_MSG_TEMPLATE = GBK_LEN_ERR_MSG_TEMPLATE();

    public static final String LEN_ERR_MSG_TEMPLATE = LEN_ERR_MSG_TEMPLATE();

    /**
     * The label used in every message names the seller, except when specialtype is "02", where the
     * seller fields are reported as the buyer's.
     */
    private static void saleCheck(BaseInvoice invoice, boolean isRedInfoAdd) {
        String name = ResManager.loadKDString("销售方", "InvoiceCheckService_57", "imc-sim-common", new Object[0]);
        if ("02".equals(invoice.getSpecialtype()))
            name = ResManager.loadKDString("购买方", "InvoiceCheckService_58", "imc-sim-common", new Object[0]);
        checkNull(invoice.getSalername(), String.format(ResManager.loadKDString("%s名称不能为空。", "InvoiceCheckService_59", "imc-sim-common", new Object[0]), new Object[] { name }));
        if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()))
            checkGbkLen(invoice.getSalername(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE(), new Object[] { String.format(ResManager.loadKDString("%s名称", "InvoiceCheckService_60", "imc-sim-common", new Object[0]), new Object[] { name }), Integer.valueOf(100) }));
        checkNull(invoice.getSalertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号不能为空。", "InvoiceCheckService_61", "imc-sim-common", new Object[0]), new Object[] { name }));
        // Address/phone and bank/account are not required when adding red info. For all-electronic
        // invoices they are required only when the seller tax number is not on the Lqpt channel.
        if (!isRedInfoAdd && (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) || !EnterpriseHelper.isLqptChannel(invoice.getSalertaxno()))) {
            checkNull(invoice.getSaleraddr(), String.format(ResManager.loadKDString("%s地址、电话不能为空。", "InvoiceCheckService_62", "imc-sim-common", new Object[0]), new Object[] { name }));
            checkNull(invoice.getSalerbank(), String.format(ResManager.loadKDString("%s名开户行及账号不能为空。", "InvoiceCheckService_63", "imc-sim-common", new Object[0]), new Object[] { name }));
        }
        // All-electronic invoices use checkLen with limits of 120 and 150. Other invoice types use
        // the GBK length check with a limit of 100.
        if (InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
            checkLen(invoice.getSaleraddr(), Integer.valueOf(120), String.format(LEN_ERR_MSG_TEMPLATE, new Object[] { name + "地址、电话", Integer.valueOf(120) }));
            checkLen(invoice.getSalerbank(), Integer.valueOf(150), String.format(LEN_ERR_MSG_TEMPLATE, new Object[] { name + "开户行及账号", Integer.valueOf(150) }));
        } else if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
            checkGbkLen(invoice.getSaleraddr(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE(), new Object[] { String.format(ResManager.loadKDString("%s地址、电话", "InvoiceCheckService_64", "imc-sim-common", new Object[0]), new Object[] { name }), Integer.valueOf(100) }));
            checkGbkLen(invoice.getSalerbank(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE(), new Object[] { String.format(ResManager.loadKDString("%s名开户行及账号", "InvoiceCheckService_65", "imc-sim-common", new Object[0]), new Object[] { name }), Integer.valueOf(100) }));
        }
    }

    /**
     * This mirrors saleCheck. When specialtype is "02", the buyer fields are reported as the
     * seller's.
     */
    private static void buyerCheck(BaseInvoice invoice, boolean isRedInfoAdd) {
        String name = ResManager.loadKDString("购买方", "InvoiceCheckService_58", "imc-sim-common", new Object[0]);
        if ("02".equals(invoice.getSpecialtype()))
            name = ResManager.loadKDString("销售方", "InvoiceCheckService_57", "imc-sim-common", new Object[0]);
        checkNull(invoice.getBuyername(), String.format(ResManager.loadKDString("%s名称不能为空。", "InvoiceCheckService_59", "imc-sim-common", new Object[0]), new Object[] { name }));
        if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()))
            checkGbkLen(invoice.getBuyername(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE(), new Object[] { "购买方名称", Integer.valueOf(100) }));
        // The tax number format is checked only when a tax number is given, the invoice amount is
        // above zero, and specialtype is not "02". Zero or negative amounts skip the format check.
        if (StringUtils.isNotEmpty(invoice.getBuyertaxno()) && invoice.getInvoiceamount().compareTo(BigDecimal.ZERO) > 0 && !"02".equals(invoice.getSpecialtype()))
            checkTaxNo(invoice.getBuyertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号", "InvoiceCheckService_66", "imc-sim-common", new Object[0]), new Object[] { name }));
        // Special invoices always need a buyer tax number. Address and bank are also needed unless
        // this is a red info add.
        if (InvoiceUtils.isSpecialInvoice(invoice.getInvoicetype())) {
            checkNull(invoice.getBuyertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号不能为空。", "InvoiceCheckService_61", "imc-sim-common", new Object[0]), new Object[] { name }));
            if (!isRedInfoAdd) {
                checkNull(invoice.getBuyeraddr(), String.format(ResManager.loadKDString("%s地址、电话不能为空。", "InvoiceCheckService_62", "imc-sim-common", new Object[0]), new Object[] { name }));
                checkNull(invoice.getBuyerbank(), String.format(ResManager.loadKDString("%s开户行及账号不能为空。", "InvoiceCheckService_69", "imc-sim-common", new Object[0]), new Object[] { name }));
            }
        }
        // All-electronic special invoices need a buyer tax number, but not an address or bank.
        if (InvoiceUtils.isAllESpecialInvoice(invoice.getInvoicetype()))
            checkNull(invoice.getBuyertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号不能为空。", "InvoiceCheckService_61", "imc-sim-common", new Object[0]), new Object[] { name }));
        if (InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
            checkLen(invoice.getBuyeraddr(), Integer.valueOf(120), String.format(LEN_ERR_MSG_TEMPLATE, new Object[] { name + "地址、电话", Integer.valueOf(120) }));
            checkLen(invoice.getBuyerbank(), Integer.valueOf(150), String.format(LEN_ERR_MSG_TEMPLATE, new Object[] { name + "开户行及账号", Integer.valueOf(150) }));
        } else if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
            checkGbkLen(invoice.getBuyeraddr(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE, new Object[] { name + "地址、电话", Integer.valueOf(100) }));
            checkGbkLen(invoice.getBuyerbank(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE, new Object[] { name + "开户行及账号", Integer.valueOf(100) }));
        }
    }

    /**
     * This runs the base check with both flags true. It returns an empty string when the check
     * passes, otherwise the error message. Unlike the other entry points, it never sends a
     * callback.
     */
    public static String checkRedInfo(DynamicObject dynamicObject) {
        String errMsg = "";
        try {
            BaseInvoice baseInvoice = (BaseInvoice)DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class, dynamicObject);
            baseInvoiceCheck(baseInvoice, true, true);
        } catch (MsgException e) {
            errMsg = e.getErrorMsg();
        }
        return errMsg;
    }

    /**
     * Returns an empty string when valid. Any MsgException, including the pre-checks below, is
     * returned and also sent as an invoice-open error callback.
     */
    public static String checkBaseParams(DynamicObject dynamicObject, boolean isCheckDevice) {
        String errMsg = "";
        try {
            // An all-electronic special invoice whose buyerproperty is "1" is rejected before any
            // field mapping.
            if (InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(dynamicObject.getString("invoicetype")) && "1".equals(dynamicObject.getString("buyerproperty")))
                throw new MsgException(ApiErrCodeEnum.INVOICE_OPEN_BUYERPROPERTY_CHECK.getMsg());
            if (InvoiceUtils.isSpecialInvoice(dynamicObject.getString("invoicetype")) || InvoiceType.ALL_E_SPECIAL
                    .getTypeCode().equals(dynamicObject.getString("invoicetype"))) {
                DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("items");
                // Special and all-electronic special invoices reject a zero tax rate. The first
                // such item stops the check.
                for (int i = 0; i < items.size(); i++) {
                    String taxRate = ((DynamicObject)items.get(i)).getString("taxrate");
                    if (TaxRate.ZERO_PERCENT.getRateValue().equals(taxRate))
                        throw new MsgException(String.format(ResManager.loadKDString("增值税专用发票不能开具0税率的发票", "InvoiceCheckService_171", "imc-sim-common", new Object[0])));
                }
            }
            BaseInvoice baseInvoice = (BaseInvoice)DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class, dynamicObject);
            baseInvoiceCheck(baseInvoice, isCheckDevice, false);
        } catch (MsgException e) {
            errMsg = e.getErrorMsg();
            CallbackHelperUtil.sendErrorCallbackMessage(errMsg, dynamicObject, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        }
        return errMsg;
    }

    /**
     * Same as the three-argument form with the error callback enabled.
     */
    public static String checkParams(DynamicObject dynamicObject, boolean isCheckDevice) {
        return checkParams(dynamicObject, isCheckDevice, true);
    }

    public static String checkParams(DynamicObject dynamicObject, boolean isCheckDevice, boolean sendCallBack) {
        String errMsg = "";
        try {
            BaseInvoice baseInvoice = invoiceDynamicObject2Invoice(dynamicObject);
            baseInvoiceCheck(baseInvoice, isCheckDevice, false);
            // checkInvoice runs only after the base check passes, so its errors are seen only on
            // otherwise valid input.
            checkInvoice(baseInvoice);
        } catch (MsgException e) {
            errMsg = e.getErrorMsg();
            if (sendCallBack)
                CallbackHelperUtil.sendErrorCallbackMessage(errMsg, dynamicObject, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        }
        return errMsg;
    }

    public static BaseInvoice invoiceDynamicObject2Invoice(DynamicObject invoiceObj) {
        BaseInvoice baseInvoice = (BaseInvoice)DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class, invoiceObj);
        String billName = invoiceObj.getDataEntityType().getName();
        // Each bill keeps its organisation in a different field: "orgid" on sim_vatinvoice, "org"
        // on both red bills. Any other bill keeps the orgid produced by the bean mapping.
        if ("sim_vatinvoice".equals(billName)) {
            baseInvoice.setOrgid(String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(invoiceObj.get("orgid"))));
        } else if ("sim_red_info".equals(billName)) {
            baseInvoice.setOrgid(String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(invoiceObj.get("org"))));
        } else if ("sim_red_confirm_bill".equals(billName)) {
            baseInvoice.setOrgid(String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(invoiceObj.get("org"))));
        }
        DynamicObjectCollection items = invoiceObj.getDynamicObjectCollection("items");
        // With no items, the item list is left as the bean mapping set it rather than replaced by
        // an empty list.
        if (!items.isEmpty()) {
            List<BaseInvoiceItem> itemList = new ArrayList<>(items.size());
            items.forEach(item -> itemList.add(BeanUtil.dynamicObject2SimpleBean(item, BaseInvoiceItem.class)));
            baseInvoice.setInvoiceItemList(itemList);
        }
        fillBaseInvoiceMedicalVo(invoiceObj, invoiceObj.getString("specialtype"), baseInvoice);
        return baseInvoice;
    }

    /**
     * Only specialtype E10 (inpatient) and E11 (outpatient) attach medical data. Any other value
     * leaves baseInvoice unchanged.
     */
    public static void fillBaseInvoiceMedicalVo(DynamicObject dynamicObject, String specialType, BaseInvoice baseInvoice) {
        if ("E10".equals(specialType)) {
            BillInpatientMedicalVO inpatient = (BillInpatientMedicalVO)DynamicObjectUtil.dynamicObject2Bean(BillInpatientMedicalVO.class, dynamicObject);
            // Inpatient dates are date-only strings, for example 2024-03-05. The outpatient visit
            // time below keeps hours, minutes and seconds.
            inpatient.setHospitalizationStartDate(DateUtils.format(dynamicObject.getDate("hospitalizationstartdate"), "yyyy-MM-dd"));
            inpatient.setHospitalizationEndDate(DateUtils.format(dynamicObject.getDate("hospitalizationenddate"), "yyyy-MM-dd"));
            DynamicObjectCollection charges = dynamicObject.getDynamicObjectCollection("inpatientcharges");
            if (charges != null && !charges.isEmpty()) {
                List<BillInpatientChargeVO> chargeList = new ArrayList<>(charges.size());
                for (DynamicObject charge : charges) {
                    BillInpatientChargeVO chargeVO = (BillInpatientChargeVO)DynamicObjectUtil.dynamicObject2Bean(BillInpatientChargeVO.class, charge);
                    String taxFlagStr = charge.getString("medicaltaxflag");
                    // A blank tax flag becomes null. A non-blank value must be an integer string,
                    // or Integer.parseInt throws NumberFormatException.
                    chargeVO.setTaxFlag(kd.bos.dataentity.utils.StringUtils.isNotBlank(taxFlagStr) ? Integer.valueOf(Integer.parseInt(taxFlagStr)) : null);
                    chargeList.add(chargeVO);
                }
                inpatient.setInpatientCharges(chargeList);
            }
            baseInvoice.setInpatientMedicalService(inpatient);
        } else if ("E11".equals(specialType)) {
            BillOutpatientMedicalVO outpatient = (BillOutpatientMedicalVO)DynamicObjectUtil.dynamicObject2Bean(BillOutpatientMedicalVO.class, dynamicObject);
            outpatient.setOutpatientVisitTime(DateUtils.format(dynamicObject.getDate("outpatientvisittime"), "yyyy-MM-dd HH:mm:ss"));
            baseInvoice.setOutpatientMedicalService(outpatient);
        }
    }

    /**
     * Looks only in sim_vatinvoice, matching on both invoice code and number.
     */
    public static Boolean checkInvoiceExists(String invoiceCode, String invoiceNo) {
        return Boolean.valueOf(QueryServiceHelper.exists("sim_vatinvoice", InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoiceCode, invoiceNo).toArray()));
    }

    /**
     * i is the zero-based item index. Messages show it one-based, so index 0 is reported as row 1.
     */
    public static void checkVehicleItem(String specialType, String invoiceType, String property, int i, String num, String price, String unit) throws Exception {
        // A missing special type, invoice type or property means there is nothing to check.
        // Property "1" is exempt as well.
        if (StringUtils.isEmpty(specialType) || StringUtils.isEmpty(invoiceType) || StringUtils.isEmpty(property))
            return;
        if ("1".equals(property))
            return;
        // These rules apply only to special invoices with specialtype "18".
        if (InvoiceUtils.isSpecialInvoice(invoiceType) && "18".equals(specialType)) {
            // The unit must match the localized vehicle unit string exactly.
            if (StringUtils.isEmpty(unit) || !ResManager.loadKDString("辆", "InvoiceCheckService_70", "imc-sim-common", new Object[0]).equals(unit))
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%1$s行明细单位为%2$s辆%3$s(缺少结果)", "InvoiceCheckService_71", "imc-sim-common", new Object[0]), new Object[] { Integer.valueOf(i + 1), "\"", "\"" }));
            if (StringUtils.isEmpty(num))
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%d行明细“数量”不能为空。", "InvoiceCheckService_72", "imc-sim-common", new Object[0]), new Object[] { Integer.valueOf(i + 1) }));
            // Quantity must be a whole number, optionally negative, with only zeros after a
            // decimal point. "-2" and "3.000" pass; "3.5" fails.
            if (!Pattern.matches("^-?\\d+$", num) && !Pattern.matches("^-?\\d+(\\.[0]+)?$", num))
                throw new Exception(String.format(ResManager.loadKDString("当前是“机动车增值税发票”，第%d行明细数量应是整数。", "InvoiceCheckService_73", "imc-sim-common", new Object[0]), new Object[] { Integer.valueOf(i + 1) }));
            // "0E-8" is how BigDecimal prints a zero with scale 8, so a zero price in that form
            // counts as empty. Other zero forms such as "0" are not caught here.
            if (StringUtils.isEmpty(price) || "0E-8".equals(price))
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%d行明细“单价”不能为空。", "InvoiceCheckService_74", "imc-sim-common", new Object[0]), new Object[] { Integer.valueOf(i + 1) }));
        }
    }
}
