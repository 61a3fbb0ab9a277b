/*
 * Holds the inpatient medical-service fields of an invoice header, with most fields paired through
 * BeanFieldAnnotation with a dynamic field key. The keys for patient, insurance and the five
 * shared amounts are the same strings BillOutpatientMedicalVO uses, so both classes map onto the
 * same header columns. The hospitalization dates and the charge list carry no key, so they do not
 * follow that pairing. The class has no logic beyond getters and setters. Nothing here checks that
 * values are present, well formed or consistent with one another.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 医疗服务（住院）: the inpatient fields of an invoice header. The two dates (yyyy-MM-dd) and the
 * charges are set by the caller.
 */
public class BillInpatientMedicalVO {

    /**
     * Same key as the outpatient class, so an inpatient and an outpatient header fill the same
     * column for this number.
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
     * The record number and the hospitalization number are separate keys, both kept as text with
     * no format check.
     */
    @BeanFieldAnnotation(dynamicFiled = "medicalrecordno")
    private String medicalRecordNo;

    @BeanFieldAnnotation(dynamicFiled = "hospitalizationno")
    private String hospitalizationNo;

    @BeanFieldAnnotation(dynamicFiled = "hospitaldepartment")
    private String hospitalDepartment;

    /**
     * The two dates have no dynamicFiled key, unlike the fields around them, and are plain Strings
     * with no parsing or range check.
     */
    private String hospitalizationStartDate;

    /**
     * Nothing compares this to the start date, so an end before the start is stored as given.
     */
    private String hospitalizationEndDate;

    /**
     * The key is othermedicalinstite exactly as written; it must match the column name character
     * for character, and the outpatient class uses the same one.
     */
    @BeanFieldAnnotation(dynamicFiled = "othermedicalinstite")
    private String otherMedicalInstitutionType;

    /** 01 to 05, 04 其他 */
    @BeanFieldAnnotation(dynamicFiled = "medicalinsurancetype")
    private String medicalInsuranceTypeCode;

    /**
     * A separate text field beside the type code; the class does not tie the two together or
     * require one when the other is set.
     */
    @BeanFieldAnnotation(dynamicFiled = "othermedicalinsurtype")
    private String otherMedicalInsuranceType;

    @BeanFieldAnnotation(dynamicFiled = "medicalinsuranceno")
    private String medicalInsuranceNo;

    /**
     * The insurance and personal amounts are independent BigDecimal fields, each null until set;
     * nothing here checks that they add up to any total.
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

    /**
     * Prepaid, supplementary and refund amounts exist only on the inpatient class, not the
     * outpatient one, and are likewise unchecked.
     */
    @BeanFieldAnnotation(dynamicFiled = "prepaidamount")
    private BigDecimal prepaidAmount;

    @BeanFieldAnnotation(dynamicFiled = "supplementaryamount")
    private BigDecimal supplementaryAmount;

    @BeanFieldAnnotation(dynamicFiled = "refundamount")
    private BigDecimal refundAmount;

    /** 住院费用明细 */
    private List<BillInpatientChargeVO> inpatientCharges;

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

    public String getMedicalRecordNo() {
        return medicalRecordNo;
    }

    public void setMedicalRecordNo(String medicalRecordNo) {
        this.medicalRecordNo = medicalRecordNo;
    }

    public String getHospitalizationNo() {
        return hospitalizationNo;
    }

    public void setHospitalizationNo(String hospitalizationNo) {
        this.hospitalizationNo = hospitalizationNo;
    }

    public String getHospitalDepartment() {
        return hospitalDepartment;
    }

    public void setHospitalDepartment(String hospitalDepartment) {
        this.hospitalDepartment = hospitalDepartment;
    }

    public String getHospitalizationStartDate() {
        return hospitalizationStartDate;
    }

    /**
     * Stored as given; a value not in yyyy-MM-dd form is not rejected here.
     */
    public void setHospitalizationStartDate(String hospitalizationStartDate) {
        this.hospitalizationStartDate = hospitalizationStartDate;
    }

    public String getHospitalizationEndDate() {
        return hospitalizationEndDate;
    }

    public void setHospitalizationEndDate(String hospitalizationEndDate) {
        this.hospitalizationEndDate = hospitalizationEndDate;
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

    public BigDecimal getPrepaidAmount() {
        return prepaidAmount;
    }

    public void setPrepaidAmount(BigDecimal prepaidAmount) {
        this.prepaidAmount = prepaidAmount;
    }

    public BigDecimal getSupplementaryAmount() {
        return supplementaryAmount;
    }

    public void setSupplementaryAmount(BigDecimal supplementaryAmount) {
        this.supplementaryAmount = supplementaryAmount;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes rows changes
     * this object's charges.
     */
    public List<BillInpatientChargeVO> getInpatientCharges() {
        return inpatientCharges;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through here; null is
     * accepted and then returned as null.
     */
    public void setInpatientCharges(List<BillInpatientChargeVO> inpatientCharges) {
        this.inpatientCharges = inpatientCharges;
    }
}
