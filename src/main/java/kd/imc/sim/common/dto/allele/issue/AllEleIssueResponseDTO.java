/*
 * Carries the reply to an all-electronic invoice issue request as two plain strings, a serial
 * number and a batch number, both null until their setters are called.
 */
package kd.imc.sim.common.dto.allele.issue;

/**
 * 数电开票应答
 */
public class AllEleIssueResponseDTO {

    /** 开票流水号 */
    private String serialNo;

    /** 批次号（乐企联用通道） */
    private String batchNo;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }
}
