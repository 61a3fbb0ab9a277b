/*
 * Four e-invoice service interfaces: login check, issuing, query by order number, and cross-city
 * tax verification query. Each has a path that begins with a slash.
 */
package kd.imc.bdm.common.constant.allele;

/**
 * 电子发票服务的接口及其请求路径（相对服务地址）
 */
public enum AllEleInterfaceTypeEnum {
    LOGIN_CHECK("/login/check"),
    OPEN_INVOICE("/invoice/open"),
    QUERY_INVOICE_BY_ORDERNO("/invoice/query/orderno"),
    QUERY_CROSSCITY_TAXVERIFYNO_INFO("/crosscity/taxverifyno/query");

    private final String requestPath;

    AllEleInterfaceTypeEnum(String requestPath) {
        this.requestPath = requestPath;
    }

    public String getRequestPath() {
        return requestPath;
    }
}
