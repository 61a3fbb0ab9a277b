package kd.imc.sim.common.service;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.dto.BillOutpatientMedicalVO;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;

import org.apache.commons.lang3.StringUtils;

public class InvoiceCheckService {

    /**
     * Validates the outpatient medical details of one invoice and throws on the first failing
     * rule, so each error names only one field. Every message is prefixed through the bill
     * template with the bill number.
     */
    private static void checkOutpatientMedicalService(BaseInvoice baseInvoice) {
        // Only negative amounts skip the checks. A zero-amount invoice is still validated in full.
        if (baseInvoice.getInvoiceamount().compareTo(BigDecimal.ZERO) < 0) {
            // 负数发票不做以下校验
            return;
        }
        String billNo = baseInvoice.getBillno();
        // 获取医疗服务（门诊）特定信息
        BillOutpatientMedicalVO salesTrusteeshipInfoVO = baseInvoice.getOutpatientMedicalService();
        // A missing details object fails at once, before any field rule runs, so the getters below
        // never see a null object.
        if (salesTrusteeshipInfoVO == null) {
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("医疗服务（门诊）特定信息不能为空。", "InvoiceCheckService_220", "imc-sim-common", new Object[]{})));
        }
        // 【医疗业务流水号】不能为空
        checkNull(salesTrusteeshipInfoVO.getMedicalBizSerialNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("医疗业务流水号不能为空。", "InvoiceCheckService_221", "imc-sim-common", new Object[]{})));
        // 校验【医疗业务流水号】长度不能超过50位。
        checkStrLength(salesTrusteeshipInfoVO.getMedicalBizSerialNo(), ResManager.loadKDString("医疗业务流水号", "InvoiceCheckService_250", "imc-sim-common", new Object[]{}), 50);
        // 【患者姓名】不能为空
        checkNull(salesTrusteeshipInfoVO.getPatientName(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者姓名不能为空。", "InvoiceCheckService_222", "imc-sim-common", new Object[]{})));
        // 校验【患者姓名】长度不能超过20位。
        checkStrLength(salesTrusteeshipInfoVO.getPatientName(), ResManager.loadKDString("患者姓名", "InvoiceCheckService_251", "imc-sim-common", new Object[]{}), 20);
        // 【患者证件类型代码】不能为空
        checkNull(salesTrusteeshipInfoVO.getPatientIdTypeCode(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者证件类型代码不能为空。", "InvoiceCheckService_223", "imc-sim-common", new Object[]{})));
        // 【患者证件号码】不能为空
        checkNull(salesTrusteeshipInfoVO.getPatientIdNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者证件号码不能为空。", "InvoiceCheckService_224", "imc-sim-common", new Object[]{})));
        // 校验【患者证件号码】长度不能超过20位。
        checkStrLength(salesTrusteeshipInfoVO.getPatientIdNo(), ResManager.loadKDString("患者证件号码", "InvoiceCheckService_252", "imc-sim-common", new Object[]{}), 20);
        // 【患者性别代码】不能为空
        checkNull(salesTrusteeshipInfoVO.getPatientGenderCode(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者性别代码不能为空。", "InvoiceCheckService_225", "imc-sim-common", new Object[]{})));
        // 患者性别代码只能为1（男）或2（女）
        if (StringUtils.isNotBlank(salesTrusteeshipInfoVO.getPatientGenderCode()) &&
                !"1".equals(salesTrusteeshipInfoVO.getPatientGenderCode()) && !"2".equals(salesTrusteeshipInfoVO.getPatientGenderCode())) {
            // Blank codes are skipped here and left to the non-null rule above. The match is exact
            // with no trimming, so " 1" or "01" is rejected.
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("患者性别代码只能为1（男）或2（女）。", "InvoiceCheckService_260", "imc-sim-common", new Object[]{})));
        }
        // 【门诊号】不能为空
        checkNull(salesTrusteeshipInfoVO.getOutpatientNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("门诊号不能为空。", "InvoiceCheckService_226", "imc-sim-common", new Object[]{})));
        // 校验【门诊号】长度不能超过20位。
        checkStrLength(salesTrusteeshipInfoVO.getOutpatientNo(), ResManager.loadKDString("门诊号", "InvoiceCheckService_253", "imc-sim-common", new Object[]{}), 20);
        // 【门诊就诊时间】不能为空
        checkNull(salesTrusteeshipInfoVO.getOutpatientVisitTime(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("门诊就诊时间不能为空。", "InvoiceCheckService_227", "imc-sim-common", new Object[]{})));
        // 门诊就诊时间应该是yyyy-MM-dd HH:mm:ss的格式
        try {
            // A fresh formatter is built for each call because SimpleDateFormat holds parse state
            // and must not be shared between threads.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Strict parsing rejects out-of-range fields instead of rolling them over. For
            // example, month 13 fails rather than becoming January of the next year.
            simpleDateFormat.setLenient(false);
            simpleDateFormat.parse(salesTrusteeshipInfoVO.getOutpatientVisitTime());
        } catch (ParseException e) {
            // Unlike the other rules here, a bad visit time raises MsgException, not
            // KDBizException, so callers that catch only one of them will miss the other.
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("门诊就诊时间格式不正确，应为“yyyy-MM-dd HH:mm:ss”格式。", "InvoiceCheckService_265", "imc-sim-common", new Object[]{})));
        }
        // 【患者姓名】最长20位
        checkStrLength(salesTrusteeshipInfoVO.getPatientName(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者姓名", "InvoiceCheckService_364", "imc-sim-common", new Object[]{})), 20);
        // 【其他医疗机构类型】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getOtherMedicalInstitutionType(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("其他医疗机构类型", "InvoiceCheckService_365", "imc-sim-common", new Object[]{})), 20);
        // 【其他医保类型】
        if ("04".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode())) {
            // Code "04" is the "other" insurance type and is the only code that makes the
            // free-text other type mandatory.
            checkNull(salesTrusteeshipInfoVO.getOtherMedicalInsuranceType(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("医保类型为其他时，其他医保类型不能为空。", "InvoiceCheckService_228", "imc-sim-common", new Object[]{})));
        }
        // The insurance type code may be blank. When present, it must be exactly one of the
        // two-digit codes "01" to "05", so "1" or " 01" is rejected.
        if (StringUtils.isNotBlank(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode()) &&
                !"01".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode()) &&
                !"02".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode()) &&
                !"03".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode()) &&
                !"04".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode()) &&
                !"05".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode())) {
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("医疗保险类型代码只能为01、02、03、04、05。", "InvoiceCheckService_261", "imc-sim-common", new Object[]{})));
        }
        // 【医保编号】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getMedicalInsuranceNo(), ResManager.loadKDString("医保编号", "InvoiceCheckService_254", "imc-sim-common", new Object[]{}), 20);
        // 【医保统筹基金支付金额】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getInsurancePoolFundAmount() != null ? salesTrusteeshipInfoVO.getInsurancePoolFundAmount().toPlainString() : null, ResManager.loadKDString("医保统筹基金支付金额", "InvoiceCheckService_255", "imc-sim-common", new Object[]{}), 20);
        // 【个人账户支付金额】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getPersonalAccountAmount() != null ? salesTrusteeshipInfoVO.getPersonalAccountAmount().toPlainString() : null, ResManager.loadKDString("个人账户支付金额", "InvoiceCheckService_256", "imc-sim-common", new Object[]{}), 20);
        // 【个人现金支付金额】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getPersonalCashAmount() != null ? salesTrusteeshipInfoVO.getPersonalCashAmount().toPlainString() : null, ResManager.loadKDString("个人现金支付金额", "InvoiceCheckService_257", "imc-sim-common", new Object[]{}), 20);
        // 【个人自付金额】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getPersonalSelfPayAmount() != null ? salesTrusteeshipInfoVO.getPersonalSelfPayAmount().toPlainString() : null, ResManager.loadKDString("个人自付金额", "InvoiceCheckService_258", "imc-sim-common", new Object[]{}), 20);
        // 【个人自费金额】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getPersonalOutOfPocketAmount() != null ? salesTrusteeshipInfoVO.getPersonalOutOfPocketAmount().toPlainString() : null, ResManager.loadKDString("个人自费金额", "InvoiceCheckService_259", "imc-sim-common", new Object[]{}), 20);
    }

}
