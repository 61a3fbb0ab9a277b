/*
 * Carries inpatient medical-service data for an invoice: the patient's identity, the stay dates,
 * institution and insurance types, the split of payment amounts, and a list of charge lines.
 * Fields are set and read through plain accessors with no validation or derived values. The six
 * amounts are held as strings, although their annotations declare BigDecimal as classType. The
 * charge list's annotation names the nested InpatientCharge as its element class. The parent
 * request holds at most one instance of this class.
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 住院医疗信息
 */
public class AllEleInpatientMedicalInfoRequestDTO {

    /** 业务流水号 */
    @BeanFieldAnnotation(dynamicFiled = "medicalbizserialno")
    private String medicalBizSerialNo;

    /** 患者姓名 */
    @BeanFieldAnnotation(dynamicFiled = "patientname")
    private String patientName;

    /** 患者证件类型代码 */
    @BeanFieldAnnotation(dynamicFiled = "patientidtypecode")
    private String patientIdTypeCode;

    /** 患者证件号码 */
    @BeanFieldAnnotation(dynamicFiled = "patientidno")
    private String patientIdNo;

    /** 患者性别代码 */
    @BeanFieldAnnotation(dynamicFiled = "patientgendercode")
    private String patientGenderCode;

    /** 住院开始日期 */
    private String hospitalizationStartDate;

    /** 住院结束日期 */
    private String hospitalizationEndDate;

    /** 定点医药机构类型代码 */
    @BeanFieldAnnotation(dynamicFiled = "medicalinstitetypecode")
    private String medicalInstitutionTypeCode;

    /** 其他医疗机构类型 */
    @BeanFieldAnnotation(dynamicFiled = "othermedicalinstite")
    private String otherMedicalInstitutionType;

    /** 医疗保险类型 */
    @BeanFieldAnnotation(dynamicFiled = "medicalinsurancetype")
    private String medicalInsuranceTypeCode;

    /** 其它医疗保险类型 */
    @BeanFieldAnnotation(dynamicFiled = "othermedicalinsurtype")
    private String otherMedicalInsuranceType;

    /** 医疗保险编号 */
    @BeanFieldAnnotation(dynamicFiled = "medicalinsuranceno")
    private String medicalInsuranceNo;

    /** 保险统筹金支付金额 */
    @BeanFieldAnnotation(dynamicFiled = "insurancepoolfundamount", classType = BigDecimal.class)
    private String insurancePoolFundAmount;

    /** 其他方式支付金额 */
    @BeanFieldAnnotation(dynamicFiled = "otherpaymentamount", classType = BigDecimal.class)
    private String otherPaymentAmount;

    /** 个人账户支付金额 */
    @BeanFieldAnnotation(dynamicFiled = "personalaccountamount", classType = BigDecimal.class)
    private String personalAccountAmount;

    /** 个人现金支付金额 */
    @BeanFieldAnnotation(dynamicFiled = "personalcashamount", classType = BigDecimal.class)
    private String personalCashAmount;

    /** 个人自付金额 */
    @BeanFieldAnnotation(dynamicFiled = "personalselfpayamount", classType = BigDecimal.class)
    private String personalSelfPayAmount;

    /** 个人自费金额 */
    @BeanFieldAnnotation(dynamicFiled = "personaloutofamount", classType = BigDecimal.class)
    private String personalOutOfPocketAmount;

    /** 住院费用明细 */
    @BeanFieldAnnotation(dynamicFiled = "inpatientcharges", classType = AllEleInpatientMedicalInfoRequestDTO.InpatientCharge.class)
    private List<InpatientCharge> inpatientCharges;

    public String getMedicalBizSerialNo() {
        return medicalBizSerialNo;
    }

    public void setMedicalBizSerialNo(String medicalBizSerialNo) {
        this.medicalBizSerialNo = medicalBizSerialNo;
    }

    /**
     * Patient name and gender code are plain strings with dynamicFiled keys, and no gender value
     * is checked here.
     */
    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * The identity document type code and the number are separate fields and nothing here ties one
     * to the other, so a number may be set with no type.
     */
    public String getPatientIdTypeCode() {
        return patientIdTypeCode;
    }

    public void setPatientIdTypeCode(String patientIdTypeCode) {
        this.patientIdTypeCode = patientIdTypeCode;
    }

    public String getPatientIdNo() {
        return patientIdNo;
    }

    public void setPatientIdNo(String patientIdNo) {
        this.patientIdNo = patientIdNo;
    }

    public String getPatientGenderCode() {
        return patientGenderCode;
    }

    public void setPatientGenderCode(String patientGenderCode) {
        this.patientGenderCode = patientGenderCode;
    }

    /**
     * Both stay dates are strings with no dynamicFiled key, and this class enforces neither a
     * format nor a start-before-end order.
     */
    public String getHospitalizationStartDate() {
        return hospitalizationStartDate;
    }

    public void setHospitalizationStartDate(String hospitalizationStartDate) {
        this.hospitalizationStartDate = hospitalizationStartDate;
    }

    public String getHospitalizationEndDate() {
        return hospitalizationEndDate;
    }

    public void setHospitalizationEndDate(String hospitalizationEndDate) {
        this.hospitalizationEndDate = hospitalizationEndDate;
    }

    /**
     * Each institution type and insurance type comes as a code field plus an "other" field. The
     * class stores both independently and leaves it to callers to decide which one applies.
     */
    public String getMedicalInstitutionTypeCode() {
        return medicalInstitutionTypeCode;
    }

    public void setMedicalInstitutionTypeCode(String medicalInstitutionTypeCode) {
        this.medicalInstitutionTypeCode = medicalInstitutionTypeCode;
    }

    public String getOtherMedicalInstitutionType() {
        return otherMedicalInstitutionType;
    }

    public void setOtherMedicalInstitutionType(String otherMedicalInstitutionType) {
        this.otherMedicalInstitutionType = otherMedicalInstitutionType;
    }

    /**
     * The insurance type code and the insurance number are independent fields; setting one does
     * not clear or change the other.
     */
    public String getMedicalInsuranceTypeCode() {
        return medicalInsuranceTypeCode;
    }

    public void setMedicalInsuranceTypeCode(String medicalInsuranceTypeCode) {
        this.medicalInsuranceTypeCode = medicalInsuranceTypeCode;
    }

    public String getOtherMedicalInsuranceType() {
        return otherMedicalInsuranceType;
    }

    public void setOtherMedicalInsuranceType(String otherMedicalInsuranceType) {
        this.otherMedicalInsuranceType = otherMedicalInsuranceType;
    }

    public String getMedicalInsuranceNo() {
        return medicalInsuranceNo;
    }

    public void setMedicalInsuranceNo(String medicalInsuranceNo) {
        this.medicalInsuranceNo = medicalInsuranceNo;
    }

    /**
     * The six payment amounts are text, so arithmetic needs a conversion such as new
     * BigDecimal(value). That conversion throws NumberFormatException on an empty or non-numeric
     * string and NullPointerException on null.
     */
    public String getInsurancePoolFundAmount() {
        return insurancePoolFundAmount;
    }

    public void setInsurancePoolFundAmount(String insurancePoolFundAmount) {
        this.insurancePoolFundAmount = insurancePoolFundAmount;
    }

    public String getOtherPaymentAmount() {
        return otherPaymentAmount;
    }

    public void setOtherPaymentAmount(String otherPaymentAmount) {
        this.otherPaymentAmount = otherPaymentAmount;
    }

    public String getPersonalAccountAmount() {
        return personalAccountAmount;
    }

    public void setPersonalAccountAmount(String personalAccountAmount) {
        this.personalAccountAmount = personalAccountAmount;
    }

    public String getPersonalCashAmount() {
        return personalCashAmount;
    }

    public void setPersonalCashAmount(String personalCashAmount) {
        this.personalCashAmount = personalCashAmount;
    }

    /**
     * Self-pay and out-of-pocket amounts are separate values; none of the six amounts are summed
     * or checked against one another here.
     */
    public String getPersonalSelfPayAmount() {
        return personalSelfPayAmount;
    }

    public void setPersonalSelfPayAmount(String personalSelfPayAmount) {
        this.personalSelfPayAmount = personalSelfPayAmount;
    }

    public String getPersonalOutOfPocketAmount() {
        return personalOutOfPocketAmount;
    }

    public void setPersonalOutOfPocketAmount(String personalOutOfPocketAmount) {
        this.personalOutOfPocketAmount = personalOutOfPocketAmount;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this object; it is null
     * until setInpatientCharges is called.
     */
    public List<InpatientCharge> getInpatientCharges() {
        return inpatientCharges;
    }

    /**
     * Stores the caller's list reference, so later edits the caller makes to that list show up
     * here.
     */
    public void setInpatientCharges(List<InpatientCharge> inpatientCharges) {
        this.inpatientCharges = inpatientCharges;
    }

    /**
     * 住院费用明细
     */
    public static class InpatientCharge {

        /** 含税标志，取自费用行medicaltaxflag */
        private Integer taxFlag;

        /**
         * The charge's tax flag is an Integer that starts null; unboxing it into an int throws
         * NullPointerException while unset.
         */
        public Integer getTaxFlag() {
            return taxFlag;
        }

        /**
         * InpatientCharge is a static nested class, so it can be created without an enclosing
         * record; this setter only stores the flag given.
         */
        public void setTaxFlag(Integer taxFlag) {
            this.taxFlag = taxFlag;
        }
    }
}
