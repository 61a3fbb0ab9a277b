package kd.imc.sim.common.service;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.TaxRate;
import kd.imc.bdm.common.constant.table.GoodsInfoConstant;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.sim.common.constant.BillConstant;
import kd.imc.sim.common.constant.InvoiceConstant;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang3.StringUtils;

public class InvoiceCheckService {

    public static final String GBK_LEN_ERR_MSG_TEMPLATE = GBK_LEN_ERR_MSG_TEMPLATE();

    public static final String LEN_ERR_MSG_TEMPLATE = LEN_ERR_MSG_TEMPLATE();

    public static void checkInvoice(BaseInvoice invoice){
        // 检查设备是否在进行“空白作废”操作
        String taxedType = invoice.getTaxedtype();
        String invoiceType = invoice.getInvoicetype();
        // A non-empty cache entry for this device number blocks issuing while a blank-void runs on
        // it. A null device number formats as "null" in the key.
        String blankInvalidCache = CacheHelper.get(String.format("imc_invalid_dev_cache%s", invoice.getJqbh()));
        if (!StringUtils.isEmpty(blankInvalidCache)) {
            throw new MsgException(ResManager.loadKDString("当前设备正在进行“空白作废”操作，请稍候开票。","InvoiceCheckService_9", "imc-sim-common", new Object[]{}));
        }

        boolean isTobaccoEnterprise = TaxUtils.isTobaccoEnterprise(invoice.getSalertaxno());
        // Enterprise checks apply only when the applicant is blank or the seller. Fully electronic
        // invoices are exempt from both.
        if (StringUtils.isBlank(invoice.getApplicant())
                || (StringUtils.isNotBlank(invoice.getApplicant())
                && RedInfoConstant.ApplicantEnum.SALER.getCode().equals(invoice.getApplicant()))) {
            // 开具烟草类明细发票时，销售方为非烟草公司，不得开具
            // 全电发票不需要校验销售方为烟草公司
            if (!isTobaccoEnterprise && !InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && "11".equals(invoice.getSpecialtype())) {
                throw new MsgException(ResManager.loadKDString("“销售方”是“卷烟企业”，才能开具“卷烟类明细发票”。", "InvoiceCheckService_10", "imc-sim-common", new Object[]{}));
            }
            // 全电发票不需要校验销售方为成品油企业
            if (!TaxUtils.isOilEnterpriseByTaxNo(invoice.getSalertaxno()) && !InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && "08".equals(invoice.getSpecialtype())) {
                throw new MsgException(ResManager.loadKDString("“销售方”是“成品油企业”，才能开具“成品油类明细发票”。", "InvoiceCheckService_11", "imc-sim-common", new Object[]{}));
            }
        }

        // Special type "11" allows at most 8 rows and no deduction taxation.
        if ("11".equals(invoice.getSpecialtype())) {
            if (invoice.getInvoiceItemList().size() > 8) {
                throw new MsgException(ResManager.loadKDString( "“卷烟类明细发票”不允许开具清单发票,明细不能超过8条。","InvoiceCheckService_12", "imc-sim-common", new Object[]{}));
            }
            if (TaxedTypeEnum.deduction.getValue().equals(invoice.getTaxedtype())) {
                throw new MsgException(ResManager.loadKDString( "“卷烟类明细发票”不能开具“差额征税发票”。","InvoiceCheckService_13", "imc-sim-common", new Object[]{}));
            }
        }
        // Special type "08" allows at most 8 rows and only normal taxation.
        if ("08".equals(invoice.getSpecialtype())) {
            if (invoice.getInvoiceItemList().size() > 8) {
                throw new MsgException(ResManager.loadKDString( "“成品油类明细发票”不允许开具清单发票,明细不能超过8条。","InvoiceCheckService_14", "imc-sim-common", new Object[]{}));
            }
            if (!TaxedTypeEnum.normal.getValue().equals(invoice.getTaxedtype())) {
                throw new MsgException(ResManager.loadKDString( "","InvoiceCheckService_15", "imc-sim-common", new Object[]{}));
            }
        }

        // Special type "02" is limited to the three listed normal invoice types, and each of its
        // rows must also be 免税.
        if ("02".equals(invoice.getSpecialtype())) {
            ImmutableSet<String> immutableSet = ImmutableSet.of(InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode(),InvoiceType.ALL_E_NORMAL.getTypeCode(),InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode());
            if (!immutableSet.contains(invoice.getInvoicetype())) {
                throw new MsgException(ResManager.loadKDString( "","InvoiceCheckService_16", "imc-sim-common", new Object[]{}));
            }
        }

        // Red-invoice limits are checked before any row is examined.
        checkRedLimit(invoice);

        // 减按征税时，明细税率必须为1.5%
        if (TaxedTypeEnum.all_e_reduced_tax.getValue().equals(invoice.getTaxedtype())) {
            for (BaseInvoiceItem baseInvoiceItem : invoice.getInvoiceItemList()) {
                // compareTo ignores scale, so 0.0150 counts as 1.5%.
                if (new BigDecimal("0.015").compareTo(baseInvoiceItem.getTaxrate()) != 0) {
                    throw new MsgException("征税方式为减按征税时，税率必须是1.5%");
                }
            }
        }

        // Under the subtract taxation type the deduction must be exactly zero.
        if (TaxedTypeEnum.subtract.getValue().equals(invoice.getTaxedtype()) &&
                invoice.getDeduction().compareTo(BigDecimal.ZERO) != 0) {
            throw new MsgException(ResManager.loadKDString( "","InvoiceCheckService_17", "imc-sim-common", new Object[]{}));
        }
        // 校验扣除额必填
        if ("0".equals(invoice.getIssuetype()) && TaxedTypeEnum.deduction.getValue().equals(taxedType)
                && (invoice.getDeduction() == null || invoice.getDeduction().compareTo(BigDecimal.ZERO) == 0)) {
            throw new MsgException(ResManager.loadKDString( "差额征税扣除额不能为0","InvoiceCheckService_18", "imc-sim-common", new Object[]{}));
        }

        int goodLines = 0, discountLines = 0;
        //2、明细校验
        List<BaseInvoiceItem> invoiceItems = invoice.getInvoiceItemList();
        if (invoiceItems == null) {
            throw new MsgException(ResManager.loadKDString( "","InvoiceCheckService_19", "imc-sim-common", new Object[]{}));
        }
        int onePointFiveTaxRateCount = 0;
        String equipmentType = "";
        // The equipment type is looked up by device number and seller tax number. It only affects
        // the zero-tax check in the row loop.
        if (StringUtils.isNotBlank(invoice.getJqbh())) {
            DynamicObject equipmentDynamicObjectByDevNo = EquipmentUtil.getEquipmentDynamicObjectByDevNo(invoice.getJqbh(), invoice.getSalertaxno());
            if (equipmentDynamicObjectByDevNo != null) {
                equipmentType = equipmentDynamicObjectByDevNo.getString("equipmenttype");
            }
        }
        BigDecimal invoiceAmountSum = BigDecimal.ZERO, taxSum = BigDecimal.ZERO, totalAmountSum = BigDecimal.ZERO;
        boolean isAllEle = InvoiceUtils.isAllEInvoice(invoice.getInvoicetype());
        Long orgId = BigDecimalUtil.transDecimal(invoice.getOrgid()).longValue();
        boolean isCutSpecification = InvoiceUtils.isCutSpecification(orgId);
        for (int i = 0; i < invoiceItems.size(); i++) {
            int seq = i + 1;
            BaseInvoiceItem item = invoiceItems.get(i);
            BigDecimal bhsAmount = item.getAmount();
            BigDecimal taxRate = item.getTaxrate();

            checkNull(item.getGoodsname(), String.format(ResManager.loadKDString( "第%s行商品名称不能为空","InvoiceCheckService_20", "imc-sim-common", new Object[]{}), seq));
            String simplegoodsname = item.getSimplegoodsname();
            // The short name must appear somewhere inside the full goods name.
            if (!item.getGoodsname().contains(simplegoodsname)) {
                throw  new MsgException(String.format(ResManager.loadKDString( "第%s行商品名称中简称信息有误，请检查","InvoiceCheckService_166", "imc-sim-common", new Object[]{}), seq));
            }
            String zzstsgl = item.getZzstsgl();
            String taxpremark = item.getTaxpremark();
            // A preferential flag of "1" needs policy content.
            if("1".equals(taxpremark) && StringUtils.isBlank(zzstsgl)){
                throw new MsgException(String.format(ResManager.loadKDString( "第%s行税收优惠政策标识为享受时，优惠政策内容不能为空，请检查","InvoiceCheckService_168", "imc-sim-common", new Object[]{}), seq));
            }
            // Policy content fixes the rate: 免税 or 不征税 need 0, and the simplified-levy texts need
            // 0.03, 0.05 or 0.015.
            if(("免税".equals(zzstsgl) || "不征税".equals(zzstsgl)) && !BigDecimalUtil.compareZero(taxRate)){
                throw  new MsgException(String.format(ResManager.loadKDString( "第%s行优惠政策内容和税率不匹配，请检查","InvoiceCheckService_167", "imc-sim-common", new Object[]{}), seq));
            }
            if("按3%简易征收".equals(zzstsgl) && !BigDecimalUtil.equals(new BigDecimal("0.03"), taxRate)){
                throw  new MsgException(String.format(ResManager.loadKDString( "第%s行优惠政策内容和税率不匹配，请检查","InvoiceCheckService_167", "imc-sim-common", new Object[]{}), seq));
            }
            if("按5%简易征收".equals(zzstsgl) && !BigDecimalUtil.equals(new BigDecimal("0.05"), taxRate)){
                throw  new MsgException(String.format(ResManager.loadKDString( "第%s行优惠政策内容和税率不匹配，请检查","InvoiceCheckService_167", "imc-sim-common", new Object[]{}), seq));
            }
            if("按5%简易征收减按1.5%计征".equals(zzstsgl) && !BigDecimalUtil.equals(new BigDecimal("0.015"), taxRate)){
                throw  new MsgException(String.format(ResManager.loadKDString( "第%s行优惠政策内容和税率不匹配，请检查","InvoiceCheckService_167", "imc-sim-common", new Object[]{}), seq));
            }
            // 全电发票校验规格型号、单位和商品名称长度
            if (isAllEle) {
                // Fully electronic invoices count specification length with String.length()
                // against 150, while others use the GBK length against 40. A null specification
                // becomes "null" here, which is 4 characters long.
                if (String.valueOf(item.getSpecification()).length() > 150) {
                    if (isCutSpecification) {
                        // 超长规格型号截取
                        InvoiceUtils.cutSpecificationChar(item.getSpecification(), 150);
                    } else {
                        checkLen(item.getSpecification(),
                                150,
                                String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(LEN_ERR_MSG_TEMPLATE(), "规格型号", 150)));
                    }
                }
                // Unit and goods name are always length-checked. Only the specification has the
                // isCutSpecification alternative.
                checkLen(item.getUnit(),
                         22,
                        String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(LEN_ERR_MSG_TEMPLATE(), "单位", 22)));
                checkLen(item.getGoodsname(),
                         117,
                        String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "商品名称", 117)));
            } else {
                if (GBKUtils.getGBKLength(item.getSpecification()) > 40) {
                    if (isCutSpecification) {
                        // 超长规格型号截取
                        GBKUtils.cutGBKString(item.getSpecification(), 40);
                    } else {
                        checkGbkLen(item.getSpecification(),
                                40,
                                String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(LEN_ERR_MSG_TEMPLATE(), "规格型号", 40)));
                    }
                }
                checkGbkLen(item.getUnit(),
                         22,
                        String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "单位", 22)));
                checkGbkLen(item.getGoodsname(),
                         92,
                        String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "商品名称", 92)));
            }


            // Every row type must have a non-null, non-zero amount. The discount branch and the
            // tax recomputation use bhsAmount after this point.
            if (MathUtils.isNullOrZero(bhsAmount)) {
                throw new MsgException(String.format(ResManager.loadKDString( "发票明细第%s行,“金额”不能为0。","InvoiceCheckService_21", "imc-sim-common", new Object[]{}), seq));
            }
            if ("1".equals(item.getRowtype())) {
                // 折扣
                if (i == 0) {
                    throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，第一行应为“商品行”。","InvoiceCheckService_22", "imc-sim-common", new Object[]{}), seq));
                }

                // Zero was already rejected above, so a discount amount must be strictly negative.
                if (bhsAmount.compareTo(BigDecimal.ZERO) > 0) {
                    throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，“折扣金额”不能大于0。","InvoiceCheckService_23", "imc-sim-common", new Object[]{}), seq));
                }
                // The discounted row is the row directly before it. Its amount and tax are
                // compared as stored against the discount's absolute values. For example, 100.00
                // against −120.00 is rejected.
                BaseInvoiceItem preItem = invoiceItems.get(i - 1);
                if (preItem.getAmount().compareTo(item.getAmount().abs()) < 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("折扣行金额绝对值不能大于被折扣行，商品名称%s，请调整后提交。",
                            "InvoiceCheckService_105", "imc-sim-common", new Object[]{}), item.getGoodsname()));
                }
                if (preItem.getTax().compareTo(item.getTax().abs()) < 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("折扣行税额绝对值不能大于被折扣行，商品名称%s，请调整后提交。",
                            "InvoiceCheckService_106", "imc-sim-common", new Object[]{}), item.getGoodsname()));
                }
                discountLines++;
            } else {
                // Non-discount rows of special type "08" or "E01" need an oil unit from
                // GoodsInfoConstant and a non-zero quantity.
                if ("08".equals(invoice.getSpecialtype()) || "E01".equals(invoice.getSpecialtype())) {
                    //成品油发票
                    String xmdw = item.getUnit();
                    BigDecimal xmsl = item.getNum();
                    if (StringUtils.isEmpty(xmdw) || !Arrays.asList(GoodsInfoConstant.getOilUnit()).contains(xmdw)) {
                        throw new MsgException(ResManager.loadKDString("请按要求填写\"单位\"。成品油只能使用“吨”或“升”为单位！", "InvoiceCheckService_24", "imc-sim-common", new Object[]{}));
                    }
                    if (null == xmsl || 0 == BigDecimal.valueOf(0L).compareTo(xmsl)) {
                        throw new MsgException(ResManager.loadKDString("请按要求填写\"数量\"。成品油明细的\"数量\"不能为空或者\"0\"", "InvoiceCheckService_25", "imc-sim-common", new Object[]{}));
                    }
                }
                // 商品行
                goodLines++;
            }

            // A null or zero unit price is allowed. Only a negative price is rejected.
            if (!MathUtils.isNullOrZero(item.getUnitprice()) && item.getUnitprice().compareTo(BigDecimal.ZERO) < 0) {
                throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，“单价”不能为“负数”。","InvoiceCheckService_26", "imc-sim-common", new Object[]{}), seq));
            }

            if ("02".equals(invoice.getSpecialtype()) && !ResManager.loadKDString( "免税","InvoiceCheckService_27", "imc-sim-common", new Object[]{}).equals(item.getZzstsgl())) {
                throw new MsgException(String.format(ResManager.loadKDString( "收购类发票，“发票明细”第%s行，明细应为“免税”。","InvoiceCheckService_28", "imc-sim-common", new Object[]{}), seq));
            }

            if (taxRate != null) {
                // Special invoices can't carry a zero rate.
                if (InvoiceUtils.isSpecialInvoice(invoiceType) && BigDecimal.ZERO.compareTo(taxRate) == 0) {
                    throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，“0税率”不能开“专票”。","InvoiceCheckService_29", "imc-sim-common", new Object[]{}), seq));
                }
                // With issue type "0", a 1.5% rate is rejected only under deduction taxation.
                if ("0".equals(invoice.getIssuetype()) && InvoiceConstant.TAX_015.compareTo(taxRate) == 0) {
                    if (TaxedTypeEnum.deduction.getValue().equals(taxedType)) {
                        throw new MsgException(MessageFormat.format(ResManager.loadKDString( "“发票明细”第0行，“差额征税税率”不能为1.5%。","InvoiceCheckService_30", "imc-sim-common", new Object[]{}), seq));
                    }
                }
            }
            // A missing goods code is allowed for the TIP_ITEM_DETAIL row, or when
            // InvoiceUtils.isRedInfo holds for the total and type.
            if (StringUtils.isEmpty(item.getGoodscode()) && !BillConstant.TIP_ITEM_DETAIL.equals(item.getGoodsname())) {
                if (!InvoiceUtils.isRedInfo(invoice.getTotalamount(), invoice.getInvoicetype())) {
                    throw new MsgException(String.format(ResManager.loadKDString( "发票明细第%s行，未选择“商品分类编码”。+结果","InvoiceCheckService_31", "imc-sim-common", new Object[]{}), seq));
                }
            } else {
                // 非全电卷烟发票只能选择卷烟税收分类编码
                if (!InvoiceUtils.isAllEInvoice(invoiceType)
                        && ("11".equals(invoice.getSpecialtype()) || "E18".equals(invoice.getSpecialtype()))
                        && !item.getGoodscode().startsWith("1030402")) {
                    throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，“卷烟发票”不能选择非“卷烟税收分类编码”。","InvoiceCheckService_32", "imc-sim-common", new Object[]{}), seq));
                }
                if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && !isTobaccoEnterprise && item.getGoodscode().startsWith("1030402")) {
                    throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，非“卷烟企业”不能选择“卷烟税收分类编码”。","InvoiceCheckService_33", "imc-sim-common", new Object[]{}), seq));
                }
            }

            // 卷烟发票不能开具1.5%税率
            if (taxRate != null && ("11".equals(invoice.getSpecialtype()) || "E18".equals(invoice.getSpecialtype())) && TaxRate.ONE_POINT_FIVE_PERCENT.getNumValue().compareTo(taxRate) == 0) {
                throw new MsgException(MessageFormat.format(ResManager.loadKDString( "“发票明细”第0行，“卷烟发票”不能开具1.5%“税率”的“发票”。","InvoiceCheckService_34", "imc-sim-common", new Object[]{}), seq));
            }

            checkVehicleItem(invoice, item, i);
            if (taxRate != null && InvoiceConstant.TAX_015.compareTo(taxRate) == 0) {
                 // 统计1.5%税率的明细行数
                 onePointFiveTaxRateCount += 1;
            }
            // A non-zero rate with a zero tax is re-checked by computing (amount − invoice
            // deduction) × rate, rounded half-up to 2 places; discount rows don't subtract the
            // deduction. For example, 0.10 × 0.03 = 0.003 rounds to 0.00 and passes, but 0.20 ×
            // 0.03 = 0.006 rounds to 0.01.
            if (taxRate != null && taxRate.compareTo(BigDecimal.ZERO) != 0 && item.getTax().compareTo(BigDecimal.ZERO) == 0){
                boolean isDiscount = "1".equals(item.getRowtype());
                BigDecimal calcuAmount = bhsAmount.subtract(isDiscount ? BigDecimal.ZERO : invoice.getDeduction()).multiply(taxRate).setScale(2, BigDecimal.ROUND_HALF_UP);
                // Only equipment type "2" rejects a non-zero computed tax. With no device number
                // or no equipment record, equipmentType stays "" and this never throws.
                if(calcuAmount.compareTo(BigDecimal.ZERO) != 0 && "2".equals(equipmentType)){
                    throw new MsgException(String.format(ResManager.loadKDString( "发票明细第%s行，“不含税金额”乘以“税率”不等于0，请调整数据后开票。","InvoiceCheckService_35", "imc-sim-common", new Object[]{}),seq));
                }
            }

            // Each row is rounded to 2 places before it is added, so sums are compared at cent
            // precision. For example, two rows of 1.005 add up as 1.01 + 1.01 = 2.02, not 2.01.
            invoiceAmountSum = invoiceAmountSum.add(item.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
            taxSum = taxSum.add(item.getTax().setScale(2, BigDecimal.ROUND_HALF_UP));
            totalAmountSum = totalAmountSum.add(item.getTaxAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        }

        //3、金额合计校验
        if (!MathUtils.isNullOrZero(invoice.getInvoiceamount()) && invoiceAmountSum.compareTo(invoice.getInvoiceamount().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException( ResManager.loadKDString("明细“不含税金额累计”与“发票不含税金额”不一致。","InvoiceCheckService_36", "imc-sim-common", new Object[]{}));
        }

        if (!MathUtils.isNullOrZero(invoice.getTotaltax()) && taxSum.compareTo(invoice.getTotaltax().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException( ResManager.loadKDString("","InvoiceCheckService_37", "imc-sim-common", new Object[]{}));
        }

        // This is also skipped when the row sum of tax-inclusive amounts is zero.
        if (!MathUtils.isNullOrZero(invoice.getTotalamount()) && !MathUtils.isNullOrZero(totalAmountSum)
                && totalAmountSum.compareTo(invoice.getTotalamount().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException( ResManager.loadKDString("","InvoiceCheckService_38", "imc-sim-common", new Object[]{}));
        }


        // Either every row is at 1.5% or none is, discount rows included. For example, 3 rows with
        // 2 at 1.5% gives 2 ≠ 3 and is rejected.
        if (onePointFiveTaxRateCount > 0 && onePointFiveTaxRateCount != invoiceItems.size()) {
            throw new MsgException(ResManager.loadKDString( "税率为减按1.5%的发票上不能再有其他“税率”。","InvoiceCheckService_39", "imc-sim-common", new Object[]{}));
        }

        //差额征税只能一行商品 一行折扣
        if ("0".equals(invoice.getIssuetype()) && TaxedTypeEnum.deduction.getValue().equals(taxedType) && (goodLines > 1 || discountLines > 1)) {
            throw new MsgException(ResManager.loadKDString( "“差额征税”最多只能1行“商品行”、1行“折扣行”。","InvoiceCheckService_40", "imc-sim-common", new Object[]{}));
        }

        // This runs after all row checks, so a zero total is reported only when every row passed.
        if (MathUtils.isZero(invoice.getTotalamount())) {
            throw new MsgException(ResManager.loadKDString( "“开票金额”不能为0。","InvoiceCheckService_41", "imc-sim-common", new Object[]{}));
        }
    }


}
