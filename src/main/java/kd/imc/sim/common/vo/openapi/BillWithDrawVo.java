/*
 * Carries a withdrawal notice: three strings for the target system, the person who withdrew and
 * the time, and two lists for the bills. The setters store the lists as passed without copying
 * them, and nothing checks that the two lists have the same length.
 */
package kd.imc.sim.common.vo.openapi;

import java.util.List;

/**
 * 单据回撤通知：the bills withdrawn, sent to the business system that pushed them. billNo and
 * sellerTaxpayerId are parallel lists, one entry per bill.
 */
public class BillWithDrawVo {

    private String businessSystemCode;
    private String backPerson;
    private String backTime;
    /**
     * Index i of billNo pairs with index i of sellerTaxpayerId, so keep both lists in step when
     * adding or removing bills.
     */
    private List<String> billNo;
    private List<String> sellerTaxpayerId;

    public String getBusinessSystemCode() {
        return businessSystemCode;
    }

    public void setBusinessSystemCode(String businessSystemCode) {
        this.businessSystemCode = businessSystemCode;
    }

    public String getBackPerson() {
        return backPerson;
    }

    public void setBackPerson(String backPerson) {
        this.backPerson = backPerson;
    }

    public String getBackTime() {
        return backTime;
    }

    public void setBackTime(String backTime) {
        this.backTime = backTime;
    }

    public List<String> getBillNo() {
        return billNo;
    }

    public void setBillNo(List<String> billNo) {
        this.billNo = billNo;
    }

    public List<String> getSellerTaxpayerId() {
        return sellerTaxpayerId;
    }

    public void setSellerTaxpayerId(List<String> sellerTaxpayerId) {
        this.sellerTaxpayerId = sellerTaxpayerId;
    }
}
