package kd.imc.sim.common.service;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.dto.BillInpatientChargeVO;
import kd.imc.bdm.common.dto.BillInpatientMedicalVO;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks for the inpatient medical service section of an invoice, validating patient,
 * hospitalization, insurance and itemised charge data.
 */
public class InvoiceCheckService {

    //------------------------------------------------------------------------------------------------------------------
    // 医疗服务（住院）校验
    //------------------------------------------------------------------------------------------------------------------
    /**
     * 校验发票：医疗服务（住院）
     */
    private static void checkInpatientMedicalService(BaseInvoice invoice) {

        // 红字发票不做校验
        if (invoice.getInvoiceamount().compareTo(BigDecimal.ZERO)<0) {
            // Only a strictly negative total skips validation. A zero-amount invoice still goes
            // through every check below.
            return;
        }

        // The bill number fills the first slot of BILL_ERROR_TEMPLATE in every message, so each
        // error names the invoice it came from.
        String billNo = invoice.getBillno();

        BillInpatientMedicalVO inpatientMedicalVO = invoice.getInpatientMedicalService();

        if (inpatientMedicalVO == null) {
            // This fails before any field is read, since every getter call below dereferences the
            // VO.
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("医疗服务（住院）特定信息不能为空。","InvoiceCheckService_200",
                            "imc-sim-common", new Object[]{})));
        }

        // 医疗业务流水号
        checkNull(inpatientMedicalVO.getMedicalBizSerialNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("医疗业务流水号不能为空。","InvoiceCheckService_201",
                        "imc-sim-common", new Object[]{})));
        checkStrLength(inpatientMedicalVO.getMedicalBizSerialNo(),
                ResManager.loadKDString("医疗业务流水号","InvoiceCheckService_230",
                        "imc-sim-common", new Object[]{}), 50);

        // 患者姓名
        checkNull(inpatientMedicalVO.getPatientName(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者姓名不能为空。","InvoiceCheckService_202",
                        "imc-sim-common", new Object[]{})));
        // 患者证件类型代码
        checkNull(inpatientMedicalVO.getPatientIdTypeCode(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者证件类型代码不能为空。","InvoiceCheckService_203",
                        "imc-sim-common", new Object[]{})));
        // 患者证件号码
        checkNull(inpatientMedicalVO.getPatientIdNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者证件号码不能为空。","InvoiceCheckService_204",
                        "imc-sim-common", new Object[]{})));
        checkStrLength(inpatientMedicalVO.getPatientIdNo(),
                ResManager.loadKDString("患者证件号码","InvoiceCheckService_231",
                        "imc-sim-common", new Object[]{}), 20);

        // 患者性别代码
        checkNull(inpatientMedicalVO.getPatientGenderCode(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者性别代码不能为空。","InvoiceCheckService_205",
                        "imc-sim-common", new Object[]{})));
        // A blank code is left to the checkNull above. Only a non-blank value other than exactly
        // "1" or "2" fails here, so "01" or " 1" is rejected.
        if (StringUtils.isNotBlank(inpatientMedicalVO.getPatientGenderCode())
                && !"1".equals(inpatientMedicalVO.getPatientGenderCode())
                && !"2".equals(inpatientMedicalVO.getPatientGenderCode())){
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo, ResManager.loadKDString("患者性别代码只能为1（男）或2（女）。","InvoiceCheckService_260","imc-sim-common",new Object[]{})));
        }
        // 病历号
        checkNull(inpatientMedicalVO.getMedicalRecordNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("病历号不能为空。","InvoiceCheckService_206",
                        "imc-sim-common", new Object[]{})));
        // 住院号
        checkNull(inpatientMedicalVO.getHospitalizationNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("住院号不能为空。","InvoiceCheckService_207",
                        "imc-sim-common", new Object[]{})));
        // 住院科别
        checkNull(inpatientMedicalVO.getHospitalDepartment(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("住院科别不能为空。","InvoiceCheckService_208",
                        "imc-sim-common", new Object[]{})));
        // 住院开始日期
        checkNull(inpatientMedicalVO.getHospitalizationStartDate(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("住院开始日期不能为空。","InvoiceCheckService_209",
                        "imc-sim-common", new Object[]{})));
        //住院开始日期
        try {
            // The parsed value is discarded; this is a format check only. SimpleDateFormat is
            // lenient by default and parses from the start of the text, so the check is looser
            // than a strict yyyy-MM-dd match. Start and end dates are never compared with each
            // other.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormat.parse(inpatientMedicalVO.getHospitalizationStartDate());
        } catch (ParseException e) {
            // Date format errors are raised as MsgException, while the presence checks above use
            // KDBizException.
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("住院开始日期格式不正确，应为“yyyy-MM-dd”格式。","InvoiceCheckService_263",
                            "imc-sim-common", new Object[]{})));
        }
        // 住院结束日期
        checkNull(inpatientMedicalVO.getHospitalizationEndDate(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("住院结束日期不能为空。","InvoiceCheckService_210",
                        "imc-sim-common", new Object[]{})));
        //住院结束日期
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormat.parse(inpatientMedicalVO.getHospitalizationEndDate());
        } catch (ParseException e) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("住院结束日期格式不正确，应为“yyyy-MM-dd”格式。","InvoiceCheckService_264",
                            "imc-sim-common", new Object[]{})));
        }
        // 医疗保险类型代码
        checkNull(inpatientMedicalVO.getMedicalInsuranceTypeCode(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("医疗保险类型代码不能为空。","InvoiceCheckService_211",
                        "imc-sim-common", new Object[]{})));

        // These length checks run after all required-field checks, so a missing insurance type
        // code is reported before an over-long record number.
        checkStrLength(inpatientMedicalVO.getMedicalRecordNo(),
                ResManager.loadKDString("病历号", "InvoiceCheckService_361", "imc-sim-common", new Object[]{}),
                20);
        checkStrLength(inpatientMedicalVO.getHospitalizationNo(),
                ResManager.loadKDString("住院号", "InvoiceCheckService_362", "imc-sim-common", new Object[]{}),
                20);
        checkStrLength(inpatientMedicalVO.getHospitalDepartment(),
                ResManager.loadKDString("住院科别", "InvoiceCheckService_363", "imc-sim-common", new Object[]{}),
                20);
        checkStrLength(inpatientMedicalVO.getPatientName(),
                ResManager.loadKDString("患者姓名", "InvoiceCheckService_364", "imc-sim-common", new Object[]{}),
                20);
        // This field is never required; it is only limited to 20 characters when given.
        checkStrLength(inpatientMedicalVO.getOtherMedicalInstitutionType(),
                ResManager.loadKDString("其他医疗机构类型", "InvoiceCheckService_365", "imc-sim-common", new Object[]{}),
                20);
        // Codes must match one of the five two-character strings exactly, so "1" or "5" is
        // rejected. A blank code was already handled by checkNull.
        if (StringUtils.isNotBlank(inpatientMedicalVO.getMedicalInsuranceTypeCode())
                && !"01".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())
                && !"02".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())
                && !"03".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())
                && !"04".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())
                && !"05".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())){
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo, ResManager.loadKDString("医疗保险类型代码只能为01、02、03、04、05。","InvoiceCheckService_261","imc-sim-common",new Object[]{})));
        }
        // 医保类型为其他时，其他医保类型必填
        if ("04".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())){
            // Only code "04" makes the other insurance type mandatory. Its length is still checked
            // below for every code.
            checkNull(inpatientMedicalVO.getOtherMedicalInsuranceType(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("医保类型为其他时，其他医保类型不能为空。","InvoiceCheckService_212",
                            "imc-sim-common", new Object[]{})));
        }
        // 其他医保类型
        checkStrLength(inpatientMedicalVO.getOtherMedicalInsuranceType(),
                ResManager.loadKDString("其他医保类型","InvoiceCheckService_232",
                        "imc-sim-common", new Object[]{}), 20);
        // 医保编号
        checkStrLength(inpatientMedicalVO.getMedicalInsuranceNo(),
                ResManager.loadKDString("医保编号","InvoiceCheckService_233",
                        "imc-sim-common", new Object[]{}), 20);
        // 医保统筹基金支付金额
        checkStrLength((inpatientMedicalVO.getInsurancePoolFundAmount()==null)?null:inpatientMedicalVO.getInsurancePoolFundAmount().toPlainString(),
                ResManager.loadKDString("医保统筹基金支付金额","InvoiceCheckService_234",
                        "imc-sim-common", new Object[]{}), 20);
        // 个人账户支付金额
        checkStrLength((inpatientMedicalVO.getPersonalAccountAmount()==null)?null:inpatientMedicalVO.getPersonalAccountAmount().toPlainString(),
                ResManager.loadKDString("个人账户支付金额","InvoiceCheckService_235",
                        "imc-sim-common", new Object[]{}), 20);
        // 个人现金支付金额
        checkStrLength((inpatientMedicalVO.getPersonalCashAmount()==null)?null:inpatientMedicalVO.getPersonalCashAmount().toPlainString(),
                ResManager.loadKDString("个人现金支付金额","InvoiceCheckService_236",
                        "imc-sim-common", new Object[]{}), 20);
        // 个人自付金额
        checkStrLength((inpatientMedicalVO.getPersonalSelfPayAmount()==null)?null:inpatientMedicalVO.getPersonalSelfPayAmount().toPlainString(),
                ResManager.loadKDString("个人自付金额","InvoiceCheckService_237",
                        "imc-sim-common", new Object[]{}), 20);
        // 个人自费金额
        checkStrLength((inpatientMedicalVO.getPersonalOutOfPocketAmount()==null)?null:inpatientMedicalVO.getPersonalOutOfPocketAmount().toPlainString(),
                ResManager.loadKDString("个人自费金额","InvoiceCheckService_238",
                        "imc-sim-common", new Object[]{}), 20);
        // 预缴金额
        checkStrLength((inpatientMedicalVO.getPrepaidAmount()==null)?null:inpatientMedicalVO.getPrepaidAmount().toPlainString(),
                ResManager.loadKDString("预缴金额","InvoiceCheckService_239",
                        "imc-sim-common", new Object[]{}), 20);
        // 补缴金额
        checkStrLength((inpatientMedicalVO.getSupplementaryAmount()==null)?null:inpatientMedicalVO.getSupplementaryAmount().toPlainString(),
                ResManager.loadKDString("补缴金额","InvoiceCheckService_240",
                        "imc-sim-common", new Object[]{}), 20);
        // 退费金额
        checkStrLength((inpatientMedicalVO.getRefundAmount()==null)?null:inpatientMedicalVO.getRefundAmount().toPlainString(),
                ResManager.loadKDString("退费金额","InvoiceCheckService_241",
                        "imc-sim-common", new Object[]{}), 20);

        // 住院费用明细
        List<BillInpatientChargeVO> inpatientChargeList = inpatientMedicalVO.getInpatientCharges();
        // The invoice item count bounds the detail sequence numbers checked in the loop.
        List<BaseInvoiceItem> itemList = invoice.getInvoiceItemList();
        // A null list and an empty list are rejected alike, so at least one charge row is
        // required.
        if (inpatientChargeList == null || inpatientChargeList.isEmpty()){
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo, ResManager.loadKDString("住院费用明细不能为空。","InvoiceCheckService_213","imc-sim-common",new Object[]{})));
        }
        for (int i=0; i<inpatientChargeList.size(); i++) {
            // Messages use i+1 so rows are reported 1-based. For example, the first charge is "row
            // 1".
            BillInpatientChargeVO chargeVO = inpatientChargeList.get(i);
            // 明细序号
            checkNull(chargeVO.getDetailSeq(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    String.format(ResManager.loadKDString("住院费用明细第%s行明细序号不能为空。","InvoiceCheckService_214",
                            "imc-sim-common", new Object[]{}), i+1)));
            // The length limit of 10 is checked before parsing. An over-long sequence number gets
            // the length message, not the numeric one.
            checkStrLength(chargeVO.getDetailSeq(),
                    ResManager.loadKDString("明细序号","InvoiceCheckService_242",
                            "imc-sim-common", new Object[]{}), 10);
            // 明细序号须为数字，且指向已有的发票明细行
            if (StringUtils.isNotBlank(chargeVO.getDetailSeq())){
                try{
                    // parseInt accepts a leading sign, so "-1" parses and then fails the range
                    // test. "1.0", " 1" and values beyond int range such as "9999999999" throw and
                    // are reported as non-numeric.
                    int seq = Integer.parseInt(chargeVO.getDetailSeq());
                    // The sequence number is a 1-based index into the invoice items; with 3 items,
                    // only 1 to 3 pass. Several charges may point to the same item, because
                    // uniqueness is not checked.
                    if (seq < 1 || seq > itemList.size()){
                        throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo, String.format(ResManager.loadKDString("住院费用明细第%1$s行明细序号必须在1到%2$s之间。","InvoiceCheckService_348",
                                "imc-sim-common", new Object[]{}), i+1, itemList.size())));
                    }
                }catch (MsgException e){
                    // Rethrown so the range error is not caught by the generic handler below and
                    // relabelled as "must be numeric".
                    throw e;
                }catch (Exception e){
                    // Any other failure, mainly NumberFormatException, is reported as a
                    // non-numeric sequence number.
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo, String.format(ResManager.loadKDString("住院费用明细第%s行明细序号必须为数字。","InvoiceCheckService_349",
                            "imc-sim-common", new Object[]{}), i+1)));
                }
            }
            // 费用明细
            checkNull(chargeVO.getExpenseDetail(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    String.format(ResManager.loadKDString("住院费用明细第%s行费用明细不能为空。","InvoiceCheckService_215",
                            "imc-sim-common", new Object[]{}), i+1)));
            checkStrLength(chargeVO.getExpenseDetail(),
                    ResManager.loadKDString("费用明细","InvoiceCheckService_243",
                            "imc-sim-common", new Object[]{}), 10);
            // 单位
            checkStrLength(chargeVO.getUnit(),
                    ResManager.loadKDString("单位","InvoiceCheckService_244",
                            "imc-sim-common", new Object[]{}), 30);
            // 金额
            checkAmountNull(chargeVO.getAmount(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    String.format(ResManager.loadKDString("住院费用明细第%s行金额不能为空。","InvoiceCheckService_216",
                            "imc-sim-common", new Object[]{}), i+1)));
            // toPlainString avoids exponent form, so 1.5E+3 is measured as "1500". The count
            // includes the sign and the decimal point; "1234567890123.45" is exactly 16
            // characters.
            checkStrLength((chargeVO.getAmount()==null)?null:chargeVO.getAmount().toPlainString(),
                    ResManager.loadKDString("金额","InvoiceCheckService_245",
                            "imc-sim-common", new Object[]{}), 16);
            // 含税标志
            if (chargeVO.getTaxFlag() == null){
                // The flag is boxed. Testing for null first keeps the 0/1 comparison below from
                // unboxing a null.
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo, String.format(ResManager.loadKDString("住院费用明细第%s行含税标志不能为空。","InvoiceCheckService_217",
                        "imc-sim-common", new Object[]{}), i+1)));
            }else if (chargeVO.getTaxFlag()!=0 && chargeVO.getTaxFlag()!=1){
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo, String.format(ResManager.loadKDString("住院费用明细第%s行含税标志只能为0（不含税）或1（含税）。","InvoiceCheckService_262",
                        "imc-sim-common", new Object[]{}), i+1)));
            }
            // 税率
            checkNull(chargeVO.getTaxRate(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    String.format(ResManager.loadKDString("住院费用明细第%s行税率不能为空。","InvoiceCheckService_218",
                            "imc-sim-common", new Object[]{}), i+1)));
            // The tax rate is a string here, so it uses checkNull and is measured as given, not
            // through toPlainString like the amounts.
            checkStrLength(chargeVO.getTaxRate(),
                    ResManager.loadKDString("税率","InvoiceCheckService_246",
                            "imc-sim-common", new Object[]{}), 16);
            // 税额
            checkAmountNull(chargeVO.getTaxAmount(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    String.format(ResManager.loadKDString("住院费用明细第%s行税额不能为空。","InvoiceCheckService_219",
                            "imc-sim-common", new Object[]{}), i+1)));
            // Same rule as the amount: the plain-string length, including sign and decimal point,
            // must not exceed 16.
            checkStrLength((chargeVO.getTaxAmount()==null)?null:chargeVO.getTaxAmount().toPlainString(),
                    ResManager.loadKDString("税额","InvoiceCheckService_247",
                            "imc-sim-common", new Object[]{}), 16);

            // 医疗服务贯标码
            checkStrLength(chargeVO.getMedicalServiceStandardCode(),
                    ResManager.loadKDString("医疗服务贯标码","InvoiceCheckService_248",
                            "imc-sim-common", new Object[]{}), 30);
            // 备注
            checkStrLength(chargeVO.getRemark(),
                    ResManager.loadKDString("备注","InvoiceCheckService_249",
                            "imc-sim-common", new Object[]{}), 100);
        }
    }
}
