package kd.imc.sim.common.service;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.CheckPhoneEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.enums.AllEPrivilegeTypeEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.helper.InvoiceValidHelper;
import kd.imc.bdm.common.helper.cache.MsgAuthSettingCacheHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.file.util.Handle;
import kd.imc.sim.common.helper.CACheckHelper;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;

import org.apache.commons.lang3.StringUtils;

// 发票校验类
public class InvoiceCheckService {

    /**
     * Template taking the field name and the limit, in that order, for GBK-length checks.
     */
    public static final String GBK_LEN_ERR_MSG_TEMPLATE = GBK_LEN_ERR_MSG_TEMPLATE();

    /**
     * Template taking the field name and the limit for plain char-length checks.
     */
    public static final String LEN_ERR_MSG_TEMPLATE = LEN_ERR_MSG_TEMPLATE();

    /**
     * Runs the checks in order and stops at the first failing one by throwing MsgException or
     * KDBizException. Bill number uniqueness is checked before anything else.
     */
    public static void baseInvoiceCheck(BaseInvoice invoice, boolean isCheckDevice, boolean isRedInfoAdd) {
        checkBillNoUnique(invoice.getBillno());
        String saleTaxNo = invoice.getSalertaxno();
        // A red-info request raised by a party other than the seller (including the buyer) swaps
        // in the buyer's tax number. The swapped number then drives the device, CA,
        // purchase-enterprise and channel checks below.
        boolean invoiceApply = isRedInfoAdd && StringUtils.isNotEmpty(invoice.getApplicant())
                && !RedInfoConstant.ApplicantEnum.SALER.getCode().equals(invoice.getApplicant());
        if (invoiceApply) {
            saleTaxNo = invoice.getBuyertaxno();
        }

        boolean isEpaper = AllEleAuthHelper.isElePaper(invoice.getIselepaper());
        // Equipment and CA are checked only for invoices that are neither fully digital nor
        // e-paper. Fully digital invoices skip this block even when isCheckDevice is true.
        if (isCheckDevice && !InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && !isEpaper) {
            // 非数电发票需要校验设备
            checkNull(invoice.getJqbh(), ResManager.loadKDString(
                    "“设备编号”不能为空，请选择设备。",
                    "InvoiceCheckService_51",
                    "imc-sim-common", new Object[0]));

            EquipmentUtil.checkEquipment(invoice, saleTaxNo);

            CACheckHelper.checkCaIsAvailable(invoice, saleTaxNo);
        }

        // 收购类发票校验
        if ("02".equals(invoice.getSpecialtype())) {
            // The purchase-enterprise check applies only to non-fully-digital invoices. The
            // invoice-kind check below applies to every purchase invoice.
            if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())
                    && !TaxUtils.isPurchaseEnterpriseByTaxNo(saleTaxNo)) {
                throw new MsgException(ResManager.loadKDString(
                        "当前企业不是“收购类”企业，不能开具“收购类发票”。请前往“基础资料>企业管理”修改。",
                        "InvoiceCheckService_52",
                        "imc-sim-common", new Object[0]));
            }
            String invoicetype = invoice.getInvoicetype();
            if (!InvoiceUtils.isNormalInvoice(invoicetype) && !InvoiceType.ALL_E_NORMAL.getTypeCode()
                    .equals(invoicetype)) {
                throw new MsgException(ResManager.loadKDString(
                        "收购类发票，发票种类必须是普票（数电或者税控）",
                        "InvoiceCheckService_172",
                        "imc-sim-common", new Object[0]));
            }
            // 数电发票收购类蓝票，证件类型不能为空
            String issuetype = invoice.getIssuetype();
            boolean isBlue = IssueType.BLUE_INVOICE.getTypeCode().equals(issuetype);

            // Card type is required only for blue purchase invoices that are fully digital or
            // e-paper. Red ones may leave it empty.
            if ((InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) || isEpaper)
                    && StringUtils.isEmpty(invoice.getCardType())
                    && isBlue) {
                throw new MsgException(ResManager.loadKDString(
                        "数电发票收购类，“证件类型”不能为空。",
                        "InvoiceCheckService_53",
                        "imc-sim-common", new Object[0]));
            }
            // 数电发票收购类，销方证件号码不能为空
            if ((InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) || isEpaper)
                    && StringUtils.isEmpty(invoice.getBuyertaxno())) {
                throw new MsgException(ResManager.loadKDString(
                        "数电发票收购类，“销方证件号码(纳税人识别号)”不能为空。",
                        "InvoiceCheckService_54",
                        "imc-sim-common", new Object[0]));
            }

            // 数电农产品核验
            boolean isAllEInvoice = InvoiceUtils.isAllEInvoice(invoice.getInvoicetype());
            if ((isAllEInvoice || isEpaper) && isBlue) {
                String nation = invoice.getNation();
                if (StringUtils.isBlank(nation)) {
                    throw new MsgException(ResManager.loadKDString(
                            "数电票农产品收购发票，“国籍（地区）”不能为空。",
                            "InvoiceCheckService_118",
                            "imc-sim-common", new Object[0]));
                }
                // The nation field holds a record id, so a non-numeric value makes Long.parseLong
                // throw before any lookup.
                DynamicObject[] nationArr = BusinessDataServiceHelper.load("bdm_nation_code",
                        PropertieUtil.getAllPropertiesSplitByComma("bdm_nation_code", true),
                        new QFilter("id", "=", Long.parseLong(nation)).toArray());
                if (nationArr.length == 0) {
                    throw new MsgException(ResManager.loadKDString(
                            "数电票农产品收购发票，“国籍（地区）”不能为空。",
                            "InvoiceCheckService_118",
                            "imc-sim-common", new Object[0]));
                }
                String buyerTaxNo = invoice.getBuyertaxno();
                String cardType = invoice.getCardType();
                InvoiceValidHelper.validateCardNoInfo(cardType, buyerTaxNo);
                DynamicObject queryNation = InvoiceUtils.getNation(cardType, buyerTaxNo);
                // The nation is compared only when one can be derived from the card; if none is
                // found, any selected nation is accepted.
                if (null != queryNation && !Objects.equals(nationArr[0].getPkValue(), queryNation.getPkValue())) {
                    throw new KDBizException(String.format(ResManager.loadKDString(
                            "国籍（地区）信息与证件信息不匹配，匹配到的国籍（地区）代码为“%1$s”。",
                            "InvoiceCheckService_119",
                            "imc-sim-common", new Object[0]), queryNation.getString("number")));
                }
            }

        }

        // Reduced taxation requires every item to carry one of the two 1.5% policies. An empty
        // item list passes the loop.
        if (TaxedTypeEnum.all_e_reduced_tax.getValue().equals(invoice.getTaxedtype())) {
            if (!EnterpriseHelper.isLqptChannel(saleTaxNo)
                    && StringUtils.isEmpty(invoice.getReductionTaxType())) {
                throw new MsgException("征税方式为减按征税时，减按征税类型不能为空");
            }
            // 明细的优惠政策须为减按计征
            List<BaseInvoiceItem> items = invoice.getInvoiceItemList();
            for (BaseInvoiceItem item : items) {
                if (!AllEPrivilegeTypeEnum.T_10.getName().equals(item.getZzstsgl())
                        && !"按3%简易征收减按1.5%计征".equals(item.getZzstsgl())) {
                    throw new MsgException(ResManager.loadKDString(
                            "减按征税，优惠政策应是按5%简易征收减按1.5%计征或按3%简易征收减按1.5%计征",
                            "InvoiceCheckService_272",
                            "imc-sim-common", new Object[0]));
                }
            }
        }

        // 购方信息校验
        buyerCheck(invoice, isRedInfoAdd);

        // 销方信息校验
        saleCheck(invoice, isRedInfoAdd);

        // 电子发票蓝票：须填写购买方邮箱或手机号， field: buyerphone、 buyeremail
        if (InvoiceUtils.isEtcInvoice(invoice.getInvoicetype()) && "0".equals(invoice.getIssuetype())) {
            // The org cache sets whether phone or email is required. A wxid or buyer type 12
            // combined with a seller scan-invoice setting that has extendflag set overrides it to
            // CLOSE.
            String checkPhone = MsgAuthSettingCacheHelper.getCacheCheckPhoneByOrgId(DynamicObjectUtil.getDynamicObjectLongValue(invoice.getOrgid()));

            // wxid 不为空或购方类型为12时，新版扫码开票设置下关闭手机校验
            if (StringUtils.isNotBlank(invoice.getWxid()) || "12".equals(invoice.getBuyertype())) {
                DynamicObject qrKeyDO = BusinessDataServiceHelper.loadSingle("bdm_scaninvoice_setting",
                        new QFilter("eqinfotaxno", "=", invoice.getSalertaxno()).toArray());
                // 判断是否新的二维码设置，新规则扩展栏无存值则为老设置规则
                boolean isNewDySmkpSetting = null != qrKeyDO && qrKeyDO.getBoolean("extendflag");
                if (isNewDySmkpSetting) {
                    checkPhone = CheckPhoneEnum.CLOSE.getCode();
                }
            }

            // Only the DEFAULT mode demands a phone or an email. The email check after this block
            // runs whatever the mode is.
            if (CheckPhoneEnum.DEFAULT.getCode().equals(checkPhone)) {
                if (StringUtils.isEmpty(invoice.getBuyerphone()) && StringUtils.isEmpty(invoice.getBuyeremail()))
                    throw new MsgException(ResManager.loadKDString("请填写“购买方邮箱”或“手机号”。",
                            "InvoiceCheckService_55",
                            "imc-sim-common", new Object[0]));
                checkMobile(invoice.getBuyerphone());
            }

            /*
             * email 校验发送邮箱正则表达式
             */
            checkBuyerEmailMethod(invoice.getBuyeremail());
        }

        // 非数电发票且无申请方时，开票人不能为空
        if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && StringUtils.isBlank(invoice.getApplicant())) {
            checkNull(invoice.getDrawer(), ResManager.loadKDString(
                    "开票人不能为空",
                    "InvoiceCheckService_56",
                    "imc-sim-common", new Object[0]));
        }

        // An empty or non-numeric org id falls back to 0, so the remark-cut setting is looked up
        // for org 0 instead of failing here.
        long orgId = 0L;
        try {
            orgId = Long.parseLong(invoice.getOrgid());
        } catch (Exception e) {
            orgId = 0L;
        }
        boolean isCutRemark = InvoiceUtils.isCutRemark(orgId);
        if (InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) { // 只有数电的 才将备注放开到450个字符

            // 备注 450字符
            if (String.valueOf(invoice.getRemark()).length() > 450) {
                if (isCutRemark) {
                    InvoiceUtils.cutRemarkChar(invoice.getRemark(), 450);
                } else {
                    checkLen(invoice.getRemark(), 450, String.format(LEN_ERR_MSG_TEMPLATE,
                            "备注", 450));
                }
            }
            // 收款人 复核人长度最大16
            checkLen(invoice.getPayee(), 16, String.format(LEN_ERR_MSG_TEMPLATE,
                    "收款人", 16));
            checkLen(invoice.getReviewer(), 16, String.format(LEN_ERR_MSG_TEMPLATE,
                    "复核人", 16));
        } else {
            // 备注 230字符
            if (GBKUtils.getGBKLength(invoice.getRemark()) > 230) {
                if (isCutRemark) {
                    InvoiceUtils.cutRemarkChar(invoice.getRemark(), 230);
                } else {
                    checkGbkLen(invoice.getRemark(), 230, String.format(GBK_LEN_ERR_MSG_TEMPLATE,
                            "备注", 230));
                }
            }
            // 收款人 复核人长度最大16
            checkGbkLen(invoice.getPayee(), 16, String.format(GBK_LEN_ERR_MSG_TEMPLATE,
                    "收款人", 16));
            checkGbkLen(invoice.getReviewer(), 16, String.format(GBK_LEN_ERR_MSG_TEMPLATE,
                    "复核人", 16));
        }
        // 开票类型校验
        checkIssueType(invoice);
        // 建筑服务蓝票跨地市标志为是时，跨区域涉税事项报验管理编号不能为空
        if (!EnterpriseHelper.isLqptChannel(invoice.getSalertaxno())
        && "E03".equals(invoice.getSpecialtype()) && IssueType.BLUE_INVOICE.getTypeCode().equals(invoice.getIssuetype())
        && Handle.isNotEmpty(invoice.getCrosscitysign()) && "1".equals(invoice.getCrosscitysign())
                && Handle.isEmpty(invoice.getCrossCityTaxVerifyNo())) {
            throw new MsgException(ResManager.loadKDString(
                    "电子税局建筑服务开票时跨地(市)标志为是，则跨区域涉税事项报验管理编号不能为空。",
                    "InvoiceCheckService_103",
                    "imc-sim-common", new Object[0]));
        }
    }

    /**
     * A null or empty email is allowed, since whether one is required is decided by the phone
     * setting in the caller.
     */
    private static void checkBuyerEmailMethod(String buyeremail) {
        if (StringUtils.isEmpty(buyeremail)) {
            return;
        }

        if (StringUtils.isNotEmpty(buyeremail)
                    && GBKUtils.getGBKLength(buyeremail) > 300) {
            // This local template shadows the class constant and states that a Chinese character
            // counts as 2.
            final String GBK_LEN_ERR_MSG_TEMPLATE = ResManager.loadKDString( "%1$s长度不能超过%2$s（一个汉字2个字符长度）",
                    "InvoiceCheckService_0",
                    "imc-sim-common", new Object[0]);
            throw new MsgException(String.format(GBK_LEN_ERR_MSG_TEMPLATE, "购买方邮箱", 300));
        }

        // Several addresses are separated by ";" and at most 10 are allowed. String.split drops
        // trailing empty entries, so a trailing ";" adds no count.
        String[] emailList = buyeremail.split(";");
        if (emailList.length > 10) {
            throw new MsgException(ResManager.loadKDString("“购买方邮箱”应小于等于10个。",
                    "InvoiceCheckService_5",
                    "imc-sim-common", new Object[0]));
        }
        String emailRegex = "/^([a-zA-Z0-9._%+-]+)@([a-zA-Z0-9-]+\\.[a-zA-Z]{2,})(\\.[a-zA-Z]{2,})?$/";

        // 邮箱判断
        for (String subEmail : emailList) {
            if (Pattern.matches(emailRegex, subEmail)) {
                throw new MsgException(ResManager.loadKDString("购买方邮箱格式不正确",
                        "InvoiceCheckService_6",
                        "imc-sim-common", new Object[0]));
            }
        }
    }

}
