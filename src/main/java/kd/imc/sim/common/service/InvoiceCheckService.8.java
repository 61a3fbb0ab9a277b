package kd.imc.sim.common.service;

import java.math.BigDecimal;
import java.util.List;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.lqpt.model.request.base.goldsilverjewelry.GoldSilverJewelryEnterpriseRequest;
import kd.imc.bdm.lqpt.model.request.base.goldsilverjewelry.PilotAreaEnterpriseRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.goldsilverjewelry.GoldSilverJewelryEnterpriseResponse;
import kd.imc.bdm.lqpt.model.response.base.goldsilverjewelry.PilotAreaEnterpriseResponse;
import kd.imc.bdm.lqpt.service.LqptService;

import org.apache.commons.lang3.StringUtils;

public class InvoiceCheckService {
    private static final Log log = LogFactory.getLog(InvoiceCheckService.class);

    /**
     * 校验金银首饰经营企业资质
     * 规则：
     * 1. E26(金银首饰批发)：销售方和买方都要具备金银首饰经营资质
     * 2. 销售方必须是试点企业；如果买方是企业，买方也必须是试点企业
     *
     * @param invoice 发票对象
     * @param specialType 特殊业务标识
     */
    private static void checkGoldSilverJewelryEnterpriseQualification(BaseInvoice invoice, String specialType) {
        // 获取销售方和买方税号
        String saleTaxNo = invoice.getSalertaxno();
        String buyerTaxNo = invoice.getBuyertaxno();
        int buyerproperty = invoice.getBuyerproperty();

        // 校验销售方是否开通联企平台
        if (!EnterpriseHelper.isLqptChannel(saleTaxNo)) {
            // A seller not on the LQPT channel skips every check below, including the
            // pilot-enterprise checks, so the invoice passes unchecked.
            return;
        }

        // 查询销售方是否具备金银首饰经营资质
        boolean salerHasQualification = queryGoldSilverJewelryQualification(saleTaxNo, saleTaxNo);
        // 查询销售方是否为试点企业
        boolean salerIsPilotArea = queryPilotAreaEnterprise(saleTaxNo, saleTaxNo);

        // 查询买方是否具备金银首饰经营资质
        boolean buyerHasQualification = false;
        // 买方是否为企业：企业取0
        boolean buyerIsEnterprise = 0 == buyerproperty;
        if (buyerIsEnterprise && StringUtils.isNotBlank(buyerTaxNo)) {
            // The buyer is looked up through the seller's channel, because the seller's tax number
            // is passed as lqTaxNo. A buyer that is not an enterprise (buyerproperty other than
            // 0), or has a blank tax number, keeps false here, so E26 always fails for such
            // buyers.
            buyerHasQualification = queryGoldSilverJewelryQualification(saleTaxNo, buyerTaxNo);
        }
        // E26：销售方和买方都要具备金银首饰经营资质
        if ("E26".equals(specialType)) {
            // This check runs before the pilot checks, so for E26 a missing qualification is
            // reported ahead of a missing pilot status.
            if (!salerHasQualification || !buyerHasQualification) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(),
                        ResManager.loadKDString("开票失败，销售方或购买方不具备金银首饰经营资质，不支持开具金银首饰批发特殊票种，请选择其他票种开具发票。",
                                "InvoiceCheckService_126", "imc-sim-common", new Object[0])));
            }
        }
        // 校验销售方是否为试点企业
        if (!salerIsPilotArea) {
            // The seller pilot check applies to every specialType, not only E26.
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(),
                    ResManager.loadKDString("开票失败，销方不是试点企业，不支持开具金银首饰特殊票种，请选择其他票种开具发票。",
                            "InvoiceCheckService_127", "imc-sim-common", new Object[0])));
        }

        // 校验买方是否为试点企业
        if (buyerIsEnterprise && StringUtils.isNotBlank(buyerTaxNo)) {
            // Individual buyers, and buyers without a tax number, are never checked for pilot
            // status.
            boolean buyerIsPilotArea = queryPilotAreaEnterprise(saleTaxNo, buyerTaxNo);
            if (!buyerIsPilotArea) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(),
                        ResManager.loadKDString("开票失败，购买方不是试点企业，不支持开具金银首饰特殊票种，请选择其他票种开具发票。",
                                "InvoiceCheckService_128", "imc-sim-common", new Object[0])));
            }
        }
    }

    /**
     * 查询金银首饰经营企业资质（带缓存）
     * 通过税号判断企业是否具备金银首饰经营资质
     *
     * @param lqTaxNo 联企平台税号
     * @param taxNo 企业税号
     * @return true表示具备资质，false表示不具备或查询失败
     */
    private static boolean queryGoldSilverJewelryQualification(String lqTaxNo, String taxNo) {
        if (StringUtils.isBlank(lqTaxNo) || StringUtils.isBlank(taxNo)) {
            return false;
        }

        // 从缓存获取
        String cacheKey = "gold_silver_jewelry_" + taxNo;
        String cacheValue = CacheHelper.get(cacheKey);
        // Only a definite answer is cached. A blank value, a failed response, a return code other
        // than "00" or an exception returns false without caching, so the lookup is retried on the
        // next call. The key holds only taxNo, so the answer is shared whichever lqTaxNo made the
        // query.
        if (StringUtils.isNotBlank(cacheValue)) {
            return "Y".equals(cacheValue);
        }

        try {
            // 创建请求
            GoldSilverJewelryEnterpriseRequest request = new GoldSilverJewelryEnterpriseRequest();
            request.setNsrsbh(taxNo);

            // 发送请求
            LqptService service = new LqptService();
            LqptResponse response = service.send(lqTaxNo, request);
            // 解析响应
            if (response == null || !response.success() || response.getData() == null) {
                return false;
            }

            // 获取返回结果
            GoldSilverJewelryEnterpriseResponse data = (GoldSilverJewelryEnterpriseResponse) response.getData();
            // Any return code other than "00" means no qualification, even if the flag field says
            // Y.
            if (!"00".equals(data.getReturncode())){
                return false;
            }
            boolean hasQualification = "Y".equals(data.getSfjyssjyqy());

            // 缓存结果（缓存1天）
            CacheHelper.put(cacheKey, hasQualification ? "Y" : "N", 24 * 60 * 60);

            return hasQualification;

        } catch (Exception e) {
            // Every failure, including a response data object of another type, ends as false, so a
            // lookup error blocks invoicing instead of propagating.
            log.error(String.format("查询金银首饰经营企业资格失败，税号：%s", taxNo), e);
            // 查询失败视为不具备资质
            return false;
        }
    }

    /**
     * 查询是否为试点地区企业（带缓存）
     * 通过税号判断企业是否为试点地区企业
     *
     * @param lqTaxNo 联企平台税号
     * @param taxNo 企业税号
     * @return true表示是试点地区企业，false表示不是或查询失败
     */
    private static boolean queryPilotAreaEnterprise(String lqTaxNo, String taxNo) {
        if (StringUtils.isBlank(lqTaxNo) || StringUtils.isBlank(taxNo)) {
            return false;
        }

        // 从缓存获取
        String cacheKey = "pilot_area_enterprise_" + taxNo;
        String cacheValue = CacheHelper.get(cacheKey);
        if (StringUtils.isNotBlank(cacheValue)) {
            return "Y".equals(cacheValue);
        }

        try {
            // 创建请求
            PilotAreaEnterpriseRequest request = new PilotAreaEnterpriseRequest();
            request.setNsrsbh(taxNo);
            // 发送请求
            LqptService service = new LqptService();
            LqptResponse response = service.send(lqTaxNo, request);

            // 解析响应
            if (response == null || !response.success() || response.getData() == null) {
                return false;
            }

            // 获取返回结果
            PilotAreaEnterpriseResponse data = (PilotAreaEnterpriseResponse) response.getData();
            if (!"00".equals(data.getReturncode())) {
                return false;
            }
            boolean isPilotArea = "Y".equals(data.getSfwsddqqy());

            // 缓存结果（缓存1天）
            CacheHelper.put(cacheKey, isPilotArea ? "Y" : "N", 24 * 60 * 60);

            return isPilotArea;

        } catch (Exception e) {
            // The same message text is used when the seller itself is being checked.
            log.error(String.format("查询购方是否为试点地区企业失败，税号：%s", taxNo), e);
            // 查询失败视为不是试点企业
            return false;
        }
    }

    /**
     * 拖拉机和联合收割机校验
     * 1. 有发动机号码或底盘号属于拖拉机，每张发票发票明细只能有一行
     * 2. 是否用于办理拖拉机和联合收割机登记：Y/N
     * 3. 底盘号/机架号长度不能超40
     * 4. 发动机号码长度不能超40
     *
     */
    private static void checkTractorHarvester(BaseInvoice invoice) {
        // 负票不校验
        if(invoice.getInvoiceamount().compareTo(BigDecimal.ZERO) < 0){
            // Only strictly negative amounts are skipped. A zero-amount invoice is still
            // validated.
            return;
        }
        String billNo = invoice.getBillno();
        String forRegister = invoice.getForRegister();
        String engineNo = invoice.getEngineNo();
        String chassisNo = invoice.getChassisNo();
        // 有发动机号码或底盘号属于拖拉机
        boolean hasEngineOrChassis = StringUtils.isNotBlank(engineNo) || StringUtils.isNotBlank(chassisNo);
        List<BaseInvoiceItem> items = invoice.getInvoiceItemList();
        // Rows with rowtype "1" are not counted as detail lines, and a null item list counts as
        // zero lines.
        int itemCount = items == null ? 0 : (int)items.stream().filter(item -> !"1".equals(item.getRowtype())).count();

        // 校验发动机号码、底盘号/机架号长度
        if(StringUtils.isNotBlank(engineNo) && engineNo.length() > 40){
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("“发动机号码”长度不能超过40。", "InvoiceCheckService_273", "imc-sim-common", new Object[0])));
        }
        if(StringUtils.isNotBlank(chassisNo) && chassisNo.length() > 40){
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("“底盘号/机架号”长度不能超过40。", "InvoiceCheckService_274", "imc-sim-common", new Object[0])));
        }
        // 是否用于办理拖拉机和联合收割机登记
        if (StringUtils.isBlank(forRegister)){
            // The forRegister errors are thrown as KDBizException with the bill number inside the
            // message, not as MsgException with BILL_ERROR_TEMPLATE. A caller catching only
            // MsgException will not catch them.
            throw new KDBizException(String.format(ResManager.loadKDString("单据编号%s“是否用于办理拖拉机和联合收割机登记”不能为空。", "InvoiceCheckService_279", "imc-sim-common", new Object[0]), billNo));
        }
        if (!("Y".equals(forRegister) || "N".equals(forRegister))) {
            throw new KDBizException(String.format(ResManager.loadKDString("单据编号%s“是否用于办理拖拉机和联合收割机登记”只能为Y或N。", "InvoiceCheckService_280", "imc-sim-common", new Object[0]), billNo));
        }
        if ("Y".equals(forRegister)) {
            if (!hasEngineOrChassis) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                        ResManager.loadKDString("用于登记时，“发动机号码”和“底盘号/机架号”至少填写一个。", "InvoiceCheckService_275", "imc-sim-common", new Object[0])));
            }
            if (itemCount > 1){
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                        ResManager.loadKDString("用于登记时，发票明细只能有一行。", "InvoiceCheckService_276", "imc-sim-common", new Object[0])));
            }
        }else{
            // With forRegister set to N, both engine and chassis numbers must be blank.
            if (hasEngineOrChassis){
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                        ResManager.loadKDString("不用于登记时，“发动机号码”和“底盘号/机架号”必须为空。", "InvoiceCheckService_277", "imc-sim-common", new Object[0])));
            }
        }
        if (hasEngineOrChassis && itemCount > 1){
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("“发动机号码”或“底盘号/机架号”非空时，发票明细只能有一行。", "InvoiceCheckService_278", "imc-sim-common", new Object[0])));
        }
    }
}
