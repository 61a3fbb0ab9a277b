/*
 * The file addresses of an issued invoice, each null until its file exists.
 */
package kd.imc.sim.common.dto.allele;

/**
 * 电子发票服务给出的已开发票状态：发票文件已生成时为各文件的地址，未生成的为空
 */
public class AllEleUpdateInvoiceStatusRequestDTO {

    /** OFD 文件地址 */
    private String ofdUrl;

    /** PDF 文件地址 */
    private String pdfUrl;

    /** XML 文件地址 */
    private String xmlUrl;

    /**
     * A null address means the file has not been generated yet, so callers should check each
     * format separately.
     */
    public String getOfdUrl() {
        return ofdUrl;
    }

    public void setOfdUrl(String ofdUrl) {
        this.ofdUrl = ofdUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }
}
