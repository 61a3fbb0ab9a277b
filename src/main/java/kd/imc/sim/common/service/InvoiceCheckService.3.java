package kd.imc.sim.common.service;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.sim.common.helper.FiArFinArBillHelper;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;

import org.apache.commons.lang3.StringUtils;

/**
 * Static validations for invoices before issue. Each check throws MsgException or KDBizException
 * on the first rule that fails.
 */
public class InvoiceCheckService {

    /**
     * Dispatches on the special type code and runs only that type's rules; unlisted codes get no
     * type-specific check. The first failure throws, so later rules are not reached.
     */
    public static void checkEleSpecialType(BaseInvoice invoice) {
        String specialType = invoice.getSpecialtype();
        InvoiceAllESpecialCheckService invoiceAllESpecialCheckService = new InvoiceAllESpecialCheckService();
        List<BaseInvoiceItem> invoiceItemList = invoice.getInvoiceItemList();
        if ("E03".equals(specialType)) {
            invoiceAllESpecialCheckService.allEBuildCheck(invoice);
            // Rows of type "0" and "2" both count as goods rows, and more than one is rejected. A
            // null item list fails here.
            if (invoiceItemList.stream().filter(item -> "0".equals(item.getRowtype()) ||
                    "2".equals(item.getRowtype())).count() > 1) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(),
                        invoice.getBillno(), String.format(ResManager.loadKDString("%s只允许有一行商品行。", "InvoiceCheckService_42",
                                "imc-sim-common", new Object[]{}), InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType))));

            }

        } else if ("E06".equals(specialType)) {

            // getEstateSaleItems() must return a non-null list here, because its size is taken
            // before any check.
            int estateSize = invoice.getEstateSaleItems().size();
            int size = 0;
            if (null != invoice.getInvoiceItemList()) {
                for (BaseInvoiceItem item : invoice.getInvoiceItemList()) {
                    // Every row whose type is not "1" must pair with one estate sale item. A null
                    // item list counts as zero such rows.
                    if (!"1".equals(item.getRowtype())) {
                        size++;
                    }
                }
            }
            if (estateSize != size) {
                throw new KDBizException(String.format(
                        ResManager.loadKDString("%1$s票种：商品明细行数不等于%1$s明细行数。", "InvoiceOriginalBillSavePlugin_67", "imc-sim-formplugin", new Object[0]),
                        InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode("E06")));
            }

            // The single-row rule is applied only on this path; a filled estate list goes to the
            // list check instead.
            if (CollectionUtils.isEmpty(invoice.getEstateSaleItems())) {
                invoiceAllESpecialCheckService.allEEstateCheck(invoice);

                if (invoiceItemList.stream().filter(item -> "0".equals(item.getRowtype()) ||
                        "2".equals(item.getRowtype())).count() > 1) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(),
                            invoice.getBillno(), String.format(ResManager.loadKDString("%s只允许有一行商品行。", "InvoiceCheckService_42",
                                    "imc-sim-common", new Object[]{}), InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType))));

                }

            } else {
                invoiceAllESpecialCheckService.allEEstateListCheck(invoice);
            }

        } else if ("E05".equals(specialType)) {
            invoiceAllESpecialCheckService.allEEstateListCheck(invoice);
        } else if ("E04".equals(specialType)) {
            invoiceAllESpecialCheckService.allEFreightCheck(invoice);

            //specialType=石油化学产品
        } else if ("E01".equals(specialType)) {
            invoiceAllESpecialCheckService.allEOilCheck(invoice);

            //specialType=烟草制品
        } else if ("E18".equals(specialType)) {
            invoiceAllESpecialCheckService.allETobaccoCheck(invoice);

        } else if ("12".equals(specialType)) {
            // 该类型无需额外校验
            //specialType=差旅费
        } else if ("E09".equals(specialType)) {
            invoiceAllESpecialCheckService.allETravlerCheck(invoice);

            //specialType=机动车
        } else if ("E14".equals(specialType)) {
            invoiceAllESpecialCheckService.allEVehicleCheck(invoice);

        } else if ("E07".equals(specialType)) {
            invoiceAllESpecialCheckService.allEVesselVehicheCheck(invoice);

            //specialType=过路费、过桥费
        } else if ("E08".equals(specialType)) {
            invoiceAllESpecialCheckService.allETollCheck(invoice);

        } else if ("E26".equals(specialType) ||
                "E27".equals(specialType)) {
            checkGoldSilverJewelryGoodsCode(invoice, specialType);

        } else if ("E24".equals(specialType)) {
            String scrapSaleType = invoice.getScrapSaleType();
            // Blank is rejected first, so a missing value gets the "required" message rather than
            // the "only 01 or 02" one.
            if (StringUtils.isBlank(scrapSaleType)) {
                throw new KDBizException(String.format(ResManager.loadKDString("单据编号%s报废产品收购发票的“是否销售自然人使用过的报废产品”必填。", "InvoiceCheckService_107",
                        "imc-sim-common", new Object[0]), invoice.getBillno()));
            }
            if (!"01".equals(scrapSaleType) && !"02".equals(scrapSaleType)) {
                throw new KDBizException(String.format(ResManager.loadKDString("单据编号%s报废产品收购发票的“是否销售自然人使用过的报废产品”只能为01或02。", "InvoiceCheckService_108",
                        "imc-sim-common", new Object[0]), invoice.getBillno()));
            }

        } else if ("E13".equals(specialType)) {
            checkTractorHarvester(invoice);

        } else if ("E10".equals(specialType)) {
            checkInpatientMedicalService(invoice);

        } else if ("E11".equals(specialType)) {
            checkOutpatientMedicalService(invoice);
        }

        // The gold checks run for every special type, including unmatched and blank ones.
        // checkGold filters the type itself.
        checkGold(invoice, specialType);
        // Taxed type "3" is allowed only with no special type or with the estate lease type.
        if ("3".equals(invoice.getTaxedtype()) && StringUtils.isNotEmpty(invoice.getSpecialtype()) &&
                !InvoiceSpecialType.InvoiceSpecialTypeEnum.ESTATE_LEASE.getCode().equals(invoice.getSpecialtype())) {
            throw new MsgException(ResManager.loadKDString("“特殊票种”只有“数电不动产经营租赁服务”支持“减按征税”。", "InvoiceCheckService_102",
                    "imc-sim-common", new Object[0]));
        }
    }

    /**
     * E35 checks the goods code only. E33, E34, E36 and E37 also run the normal-invoice and
     * exemption checks. E35, E36 and E37 require the same goods code.
     */
    public static void checkGold(BaseInvoice invoice, String specialType) {
        if (InvoiceSpecialType.isGoldSpecialType(specialType)) {
            if ("E33".equals(specialType)) {
                checkGoldAllENormalInvoice(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldGoodsCode(invoice, "1080311010700000000", InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldPrivilegeExempt(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
            } else if ("E34".equals(specialType)) {
                checkGoldAllENormalInvoice(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldGoodsCode(invoice, "1080311010800000000", InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldPrivilegeExempt(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
            } else if ("E35".equals(specialType)) {
                checkGoldGoodsCode(invoice, "1080311010300000000", InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
            } else if ("E36".equals(specialType)) {
                checkGoldAllENormalInvoice(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldGoodsCode(invoice, "1080311010300000000", InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldPrivilegeExempt(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
            } else if ("E37".equals(specialType)) {
                checkGoldAllENormalInvoice(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldGoodsCode(invoice, "1080311010300000000", InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldPrivilegeExempt(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
            }

        }
    }

    private static final BigDecimal GOLD_TAX_RATE = new BigDecimal("0.13");

    /**
     * The set is filled once at class load and read-only in the code shown.
     */
    private static final Set<String> GOLD_SILVER_JEWELRY_GOODS_CODES = new HashSet<String>() {{
        add("1060509010000000000");
        add("1060509020100000000");
        add("1060509020200000000");
    }};


    private static void checkIssueType(BaseInvoice invoice) {
        BigDecimal invoiceAmount = invoice.getInvoiceamount();
        BigDecimal totalTax = invoice.getTotaltax();
        // The negative-total rule runs before the sign checks. This changes the invoice's issue
        // type in place, so a negative total is then validated under the red rules. Invoice amount
        // and total tax must be non-null.
        if (invoiceAmount.compareTo(BigDecimal.ZERO) < 0) {
            invoice.setIssuetype(IssueType.RED_INVOICE.getTypeCode());
        }

        // Blue totals may be zero or positive, and red totals zero or negative. Zero passes both.
        if (IssueType.BLUE_INVOICE.getTypeCode().equals(invoice.getIssuetype())) {
            if (invoiceAmount.compareTo(BigDecimal.ZERO) < 0) {
                throw new MsgException(ResManager.loadKDString("蓝票合计金额不能小于0", "InvoiceCheckService_43",
                        "imc-sim-common", new Object[0]));
            }

            if (totalTax.compareTo(BigDecimal.ZERO) < 0) {
                throw new MsgException(ResManager.loadKDString("蓝票合计税额不能小于0", "InvoiceCheckService_44",
                        "imc-sim-common", new Object[0]));
            }

        } else if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getIssuetype())) {
            if (invoiceAmount.compareTo(BigDecimal.ZERO) > 0) {
                throw new MsgException(ResManager.loadKDString("红票合计金额不能大于0", "InvoiceCheckService_45",
                        "imc-sim-common", new Object[0]));
            }

            if (totalTax.compareTo(BigDecimal.ZERO) > 0) {
                throw new MsgException(ResManager.loadKDString("红票合计税额不能大于0", "InvoiceCheckService_46",
                        "imc-sim-common", new Object[0]));
            }
        }
    }

    // 红票对原蓝票剩余可红冲金额、税额的限额校验
    public static void checkRedLimit(BaseInvoice invoice) {
        String issueType = invoice.getIssuetype();
        // Only issue type "1" is limited here; every other type returns without a lookup.
        if ("1".equals(issueType)) {
            if (StringUtils.isBlank(invoice.getOriginalinvoicecode()) || StringUtils.isBlank(invoice.getOriginalinvoiceno())) {
                // Without the original invoice code and number there is nothing to look up, so no
                // limit applies. An original not found in sim_vatinvoice also passes silently.
                return;
            }
            QFilter qFilter = new QFilter("invoicecode", "=", invoice.getOriginalinvoicecode());
            qFilter.and("invoiceno", "=", invoice.getOriginalinvoiceno());
            DynamicObject blueInvoiceDynamicObject = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    String.join(",", "remainredamount", "canredtaxamount", "totaltax", "systemsource", "buyertype", "invoicecode", "invoiceno","invoiceamount"), qFilter.toArray());

            if (blueInvoiceDynamicObject != null) {
                String buyerType = blueInvoiceDynamicObject.getString("buyertype");
                // Buyer types 9 and 10 skip every later check, including the receivables and limit
                // checks.
                if("9".equals(buyerType) || "10".equals(buyerType)){
                    return;
                }
                // Any non-blank message from the receivables helper stops the red invoice before
                // the amount limits are looked at.
                String errmsg = FiArFinArBillHelper.isCanRedOrCancelNew(blueInvoiceDynamicObject,invoice.getOrderno());
                if (StringUtils.isNotBlank(errmsg)) {
                    throw new MsgException(errmsg);
                }

                // 应收来源且尚无关联单据时，不允许部分红冲
                if(BotpHelper.isFromAr(blueInvoiceDynamicObject.getString("systemsource")) && !BotpHelper.isExistBillByInvoiceOrderNo(invoice)){
                    // Partial red is judged against the blue invoice's full amount, not its
                    // remaining amount. For example, blue 1000.00 with red -400.00 gives 400 <
                    // 1000, which is rejected when it comes from receivables with no linked bill.
                    if(invoice.getInvoiceamount().abs().compareTo(blueInvoiceDynamicObject.getBigDecimal("invoiceamount")) <0){
                        throw new MsgException(String.format(ResManager.loadKDString("发票代码“%1$s”，发票号码“%2$s”应收下推的“单据”不能“部分红冲”。",
                                "InvoiceCheckService_48",
                                "imc-sim-common", new Object[]{}), invoice.getOriginalinvoicecode(), invoice.getOriginalinvoiceno()));
                    }
                }

                BigDecimal limitRed = blueInvoiceDynamicObject.getBigDecimal("remainredamount");
                // Red amounts are negative, so only the red side takes abs(); remainredamount is
                // used as stored. For example, remaining 100.00 with red -120.00 gives 100 < 120,
                // which throws and reports "100.00".
                if (limitRed.compareTo(invoice.getInvoiceamount().abs()) < 0) {

                    throw new MsgException(String.format(ResManager.loadKDString("超过可“红冲限额”，“剩余可红冲金额（不含税）”为：%s。", "InvoiceCheckService_98",
                            "imc-sim-common", new Object[]{}), limitRed.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
                }
                BigDecimal canRedTaxAmount = blueInvoiceDynamicObject.getBigDecimal("canredtaxamount");
                // Unlike the amount check, the tax limit takes abs() on both sides, so a stored
                // limit of either sign compares by size.
                if (canRedTaxAmount.abs().compareTo(invoice.getTotaltax().abs()) < 0) {
                    throw new MsgException(String.format(ResManager.loadKDString("超过可“红冲限额”，“剩余可红冲税额”为：%s。", "InvoiceCheckService_99",
                            "imc-sim-common", new Object[]{}), canRedTaxAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
                }

            }
        }
    }

}
