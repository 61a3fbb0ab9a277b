/*
 * Receives the outcome of a vehicle invoice issue as seven plain strings with getters and setters.
 * All of them are null until set, and none is parsed here.
 */
package kd.imc.sim.common.dto.vehicle;

/**
 * The result of issuing a vehicle invoice: code ("0000" issued, "0010" submitted, else failed) and
 * description, and the issued invoice's code (fpdm), number (fphm), issue time (kprq,
 * yyyy-MM-dd HH:mm:ss), check code (jym) and all-electronic number.
 */
public class VehicleInvoiceIssueResponseDTO {

    private String errorCode;
    private String description;
    private String fpdm;
    private String fphm;
    private String kprq;
    private String jym;
    private String alletaxinvoiceno;

    /**
     * errorCode is a string, so "0000" and "0" are different values and no numeric comparison
     * applies. The class does not tie the invoice fields to the code, so each of them can be set
     * or null whatever the code is.
     */
    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    /**
     * kprq stays a string; turning it into a date is left to the code that reads it.
     */
    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getJym() {
        return jym;
    }

    public void setJym(String jym) {
        this.jym = jym;
    }

    public String getAlletaxinvoiceno() {
        return alletaxinvoiceno;
    }

    public void setAlletaxinvoiceno(String alletaxinvoiceno) {
        this.alletaxinvoiceno = alletaxinvoiceno;
    }
}
