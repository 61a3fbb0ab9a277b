/*
 * Holds the outpatient medical-service fields of an invoice header, most of them paired through
 * BeanFieldAnnotation with a dynamic field key. It shares its patient, insurance and amount keys
 * with BillInpatientMedicalVO, so both kinds of visit fill the same header columns for those
 * values. The outpatient number and the visit time are the only fields the inpatient class lacks,
 * and the visit time has no key. It has no charge list and no prepaid, supplementary or refund
 * amounts. All members are plain getters and setters with no checks.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 医疗服务（门诊）: the outpatient fields of an invoice header. The visit time (yyyy-MM-dd HH:mm:ss) is set by the caller.
 */
public class BillOutpatientMedicalVO {

    /**
     * Key shared with the inpatient class.
     */
    @BeanFieldAnnotation(dynamicFiled = "medicalbizserialno")
    private String medicalBizSerialNo;

    @BeanFieldAnnotation(dynamicFiled = "patientname")
    private String patientName;

    @BeanFieldAnnotation(dynamicFiled = "patientidtypecode")
    private String patientIdTypeCode;

    @BeanFieldAnnotation(dynamicFiled = "patientidno")
    private String patientIdNo;

    /** 1 男, 2 女 */
    @BeanFieldAnnotation(dynamicFiled = "patientgendercode")
    private String patientGenderCode;

    /**
     * The only keyed field that the inpatient class does not have.
     */
    @BeanFieldAnnotation(dynamicFiled = "outpatientno")
    private String outpatientNo;

    /**
     * No dynamicFiled key, unlike the fields around it, and a plain String: the date-time format
     * is not parsed or checked here.
     */
    private String outpatientVisitTime;

    /**
     * Key spelled othermedicalinstite exactly as in the inpatient class; it must match the column
     * name as written.
     */
    @BeanFieldAnnotation(dynamicFiled = "othermedicalinstite")
    private String otherMedicalInstitutionType;

    /** 01 to 05, 04 其他 */
    @BeanFieldAnnotation(dynamicFiled = "medicalinsurancetype")
    private String medicalInsuranceTypeCode;

    /**
     * Separate from the type code; nothing here requires it when the code is set, or clears it
     * otherwise.
     */
    @BeanFieldAnnotation(dynamicFiled = "othermedicalinsurtype")
    private String otherMedicalInsuranceType;

    @BeanFieldAnnotation(dynamicFiled = "medicalinsuranceno")
    private String medicalInsuranceNo;

    /**
     * The five amounts are independent BigDecimal fields, each null until set; no total or balance
     * is computed or checked.
     */
    @BeanFieldAnnotation(dynamicFiled = "insurancepoolfundamount")
    private BigDecimal insurancePoolFundAmount;

    @BeanFieldAnnotation(dynamicFiled = "personalaccountamount")
    private BigDecimal personalAccountAmount;

    @BeanFieldAnnotation(dynamicFiled = "personalcashamount")
    private BigDecimal personalCashAmount;

    @BeanFieldAnnotation(dynamicFiled = "personalselfpayamount")
    private BigDecimal personalSelfPayAmount;

    @BeanFieldAnnotation(dynamicFiled = "personaloutofamount")
    private BigDecimal personalOutOfPocketAmount;

    public String getMedicalBizSerialNo() {
        return medicalBizSerialNo;
    }

    public void setMedicalBizSerialNo(String medicalBizSerialNo) {
        this.medicalBizSerialNo = medicalBizSerialNo;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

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

    public String getOutpatientNo() {
        return outpatientNo;
    }

    public void setOutpatientNo(String outpatientNo) {
        this.outpatientNo = outpatientNo;
    }

    public String getOutpatientVisitTime() {
        return outpatientVisitTime;
    }

    /**
     * Stored as given, with no parse, so a value lacking the time part is kept unchanged.
     */
    public void setOutpatientVisitTime(String outpatientVisitTime) {
        this.outpatientVisitTime = outpatientVisitTime;
    }

    public String getOtherMedicalInstitutionType() {
        return otherMedicalInstitutionType;
    }

    public void setOtherMedicalInstitutionType(String otherMedicalInstitutionType) {
        this.otherMedicalInstitutionType = otherMedicalInstitutionType;
    }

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

    public BigDecimal getInsurancePoolFundAmount() {
        return insurancePoolFundAmount;
    }

    public void setInsurancePoolFundAmount(BigDecimal insurancePoolFundAmount) {
        this.insurancePoolFundAmount = insurancePoolFundAmount;
    }

    public BigDecimal getPersonalAccountAmount() {
        return personalAccountAmount;
    }

    public void setPersonalAccountAmount(BigDecimal personalAccountAmount) {
        this.personalAccountAmount = personalAccountAmount;
    }

    public BigDecimal getPersonalCashAmount() {
        return personalCashAmount;
    }

    public void setPersonalCashAmount(BigDecimal personalCashAmount) {
        this.personalCashAmount = personalCashAmount;
    }

    public BigDecimal getPersonalSelfPayAmount() {
        return personalSelfPayAmount;
    }

    public void setPersonalSelfPayAmount(BigDecimal personalSelfPayAmount) {
        this.personalSelfPayAmount = personalSelfPayAmount;
    }

    public BigDecimal getPersonalOutOfPocketAmount() {
        return personalOutOfPocketAmount;
    }

    public void setPersonalOutOfPocketAmount(BigDecimal personalOutOfPocketAmount) {
        this.personalOutOfPocketAmount = personalOutOfPocketAmount;
    }
}
