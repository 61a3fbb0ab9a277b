/*
 * Maps coal-type codes to fixed descriptions and back, and exposes the code list for membership
 * checks. Both lookups scan values() in declaration order and compare exactly, so a miss, a null
 * or an empty input each give null.
 */
package kd.imc.sim.common.model.invoice;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public enum CoalTypeCodeEnum {

    GOVERNMENT_COAL("0100","政府保供煤"),

    LONG_TERM_COAL_6("0201","长协煤-协议期不足半年"),

    LONG_TERM_COAL_6_12("0202","长协煤-协议期在半年至一年之间"),

    LONG_TERM_COAL_12_24("0203","长协煤-协议期在一年至两年之间"),

    LONG_TERM_COAL_24("0204","长协煤-协议期在两年以上"),

    MARKET_COAL("0300","市场煤");

    private String code;
    private String description;
    /**
     * Holds the same six codes as the enum constants, but the values are written out here, so
     * adding a constant does not change this set; getCoalTypeCodeSet derives its set from the
     * constants instead.
     */
    public static Set<String> coalTypeCodeSet=Sets.newHashSet("0100","0201","0202","0203","0204","0300");

    public static Set<String> coalTypeGoodsCode=Sets.newHashSet("1020101000000000000","1020102000000000000","1020199000000000000");

    CoalTypeCodeEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The match is exact and case-sensitive; for example "市场煤" returns "0300", while any text not
     * listed returns null.
     */
    public static String getCodeByDesc(String description) {
        if (StringUtils.isEmpty(description)) {
            return null;
        }
        for (CoalTypeCodeEnum value : CoalTypeCodeEnum.values()) {
            if (value.getDescription().equals(description)) {
                return value.getCode();
            }
        }
        return null;
    }

    public static String getDescByCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        for (CoalTypeCodeEnum value : CoalTypeCodeEnum.values()) {
            if (value.getCode().equals(code)) {
                return value.getDescription();
            }
        }
        return null;
    }

    public static Set<String> getCoalTypeCodeSet(){
        // A new set is built on each call, so a caller may change it without touching the enum;
        // the initial capacity of 6 matches the current number of constants.
        Set<String> coalTypeCodeSet=new HashSet<>(6);
        for (CoalTypeCodeEnum value : CoalTypeCodeEnum.values()) {
            coalTypeCodeSet.add(value.getCode());
        }
        return coalTypeCodeSet;
    }
}
