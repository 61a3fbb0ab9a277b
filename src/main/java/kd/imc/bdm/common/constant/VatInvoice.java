/*
 * Holds two lists of sim_vatinvoice field names, one for each medical special invoice type. The
 * lists share the patient, institution, insurance and payment fields. The inpatient list adds the
 * hospitalization start and end dates and the inpatientcharges entry, and the outpatient list adds
 * outpatientno and outpatientvisittime.
 */
package kd.imc.bdm.common.constant;

/**
 * Field groups of the sales invoice (sim_vatinvoice).
 */
public final class VatInvoice {

    /** The inpatient medical service fields (special type E10), the charges entry included. */
    public static final String[] InpatientFields = {"medicalbizserialno", "patientname", "patientidtypecode", "patientidno",
            "patientgendercode", "hospitalizationstartdate", "hospitalizationenddate", "medicalinstitetypecode",
            "othermedicalinstite", "medicalinsurancetype", "othermedicalinsurtype", "medicalinsuranceno",
            "insurancepoolfundamount", "otherpaymentamount", "personalaccountamount", "personalcashamount",
            "personalselfpayamount", "personaloutofamount", "inpatientcharges"};

    /** The outpatient medical service fields (special type E11). */
    public static final String[] OutpatientFields = {"medicalbizserialno", "patientname", "patientidtypecode", "patientidno",
            "patientgendercode", "outpatientno", "outpatientvisittime", "medicalinstitetypecode", "othermedicalinstite",
            "medicalinsurancetype", "othermedicalinsurtype", "medicalinsuranceno", "insurancepoolfundamount",
            "otherpaymentamount", "personalaccountamount", "personalcashamount", "personalselfpayamount",
            "personaloutofamount"};

    /**
     * The private constructor leaves the class holding constants only.
     */
    private VatInvoice() {
    }
}
