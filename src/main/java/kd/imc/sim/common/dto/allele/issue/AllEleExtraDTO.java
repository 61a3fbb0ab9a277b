/*
 * Holds one extra invoice element as three strings, each paired with a dynamicFiled key; the
 * parent request keeps a list of them. The value is text whatever the type, so a number or date
 * arrives in its written form.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 附加要素
 */
public class AllEleExtraDTO {

    /** 附加要素名称 */
    @BeanFieldAnnotation(dynamicFiled = "extrainfoname")
    private String extraName;

    /** 附加要素类型：复制时为类型码，随后转换为string/number/date */
    @BeanFieldAnnotation(dynamicFiled = "extrainfotype")
    private String extraType;

    /** 附加要素值 */
    @BeanFieldAnnotation(dynamicFiled = "extrainfovalue")
    private String extraValue;

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    /**
     * extraType is a string whatever it holds, so type codes and type words are compared as text.
     */
    public String getExtraType() {
        return extraType;
    }

    public void setExtraType(String extraType) {
        this.extraType = extraType;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }
}
