/*
 * Query for an issued invoice by its serial number, with the request path to call.
 */
package kd.imc.sim.common.dto.allele;

/**
 * 按开票流水号查询已开发票的请求（电子发票服务）
 */
public class AllEleQueryInvoiceRequestDTO {

    /** 接口请求路径 */
    private String request_path;

    /** 开票流水号 */
    private String serialNo;

    public String getRequest_path() {
        return request_path;
    }

    public void setRequest_path(String request_path) {
        this.request_path = request_path;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
