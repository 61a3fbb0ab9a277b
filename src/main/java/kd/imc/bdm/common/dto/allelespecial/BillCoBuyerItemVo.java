/*
 * Holds one co-buyer row, with each field paired through BeanFieldAnnotation with a key of the
 * cobuyers entry. The nested helper turns a card type code into its name through
 * TravelerCardTypeEnum for display. The setters store values as given, with no check that a code
 * is known.
 */
package kd.imc.bdm.common.dto.allelespecial;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.sim.common.enums.TravelerCardTypeEnum;

/**
 * One row of the cobuyers entry (不动产销售的共同购买方).
 */
public class BillCoBuyerItemVo {

    @BeanFieldAnnotation(dynamicFiled = "cobuyer")
    private String coBuyer;

    /** a TravelerCardTypeEnum code */
    @BeanFieldAnnotation(dynamicFiled = "cobuyercardtype")
    private String cardType;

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

    /**
     * 证件类型 of a co-buyer: the identity document codes a traveler's card type takes too.
     */
    public static final class CoBuyerTypeEnum {

        /**
         * Private so the helper class cannot be instantiated; it is used only through its static
         * method.
         */
        private CoBuyerTypeEnum() {
        }

        /** The document's name, or the code itself when it is not a known code. */
        public static String formatNameByCode(String code) {
            // Looks up the name for the code in TravelerCardTypeEnum.
            String name = TravelerCardTypeEnum.getDescByCode(code);
            // A null lookup result falls back to the code, so an unknown code such as "ABC" is
            // returned as "ABC" instead of null.
            return name == null ? code : name;
        }
    }
}
