/*
 * Plain pair of seller tax number and name, both null until set; nothing validates them or ties
 * them to BaseInvoice's seller fields.
 */
package kd.imc.bdm.common.model;

/**
 * 销方（本企业）信息
 */
public class SaleInfo {

    /** 纳税人识别号 */
    private String saleTaxNo;

    /** 名称 */
    private String saleName;

    public String getSaleTaxNo() {
        return saleTaxNo;
    }

    public void setSaleTaxNo(String saleTaxNo) {
        this.saleTaxNo = saleTaxNo;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }
}
