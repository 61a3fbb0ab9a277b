/*
 * Holds one co-buyer of a real-estate sale as three strings: the buyer's name and an identity
 * document type and number. Each field is paired with a dynamicFiled key. The parent request keeps
 * a list of these beside its Y/N co-buyer flag.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 不动产销售共同购买方
 */
public class AllEleEstateSaleCoBuyerInfoReqeustDTO {

    /** 共同购买方 */
    @BeanFieldAnnotation(dynamicFiled = "cobuyer")
    private String coBuyer;

    /** 证件类型 */
    @BeanFieldAnnotation(dynamicFiled = "cobuyercardtype")
    private String cardType;

    /** 证件号码 */
    @BeanFieldAnnotation(dynamicFiled = "cobuyercardno")
    private String cardNo;

    public String getCoBuyer() {
        return coBuyer;
    }

    public void setCoBuyer(String coBuyer) {
        this.coBuyer = coBuyer;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
