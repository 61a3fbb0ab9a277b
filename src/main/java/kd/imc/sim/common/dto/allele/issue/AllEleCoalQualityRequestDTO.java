/*
 * Coal quality figures: heat value, total sulfur on a dry basis, and dry ash-free volatile matter,
 * all kept as text.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 煤炭品质信息
 */
public class AllEleCoalQualityRequestDTO {

    /** 每千克煤炭发热量 */
    @BeanFieldAnnotation(dynamicFiled = "coalheat")
    private String coalHeat;

    /** 干基全硫 */
    @BeanFieldAnnotation(dynamicFiled = "totalsulfurindry")
    private String totalSulfurInDry;

    /** 干燥无灰基挥发分 */
    @BeanFieldAnnotation(dynamicFiled = "dryashfreevolatilematter")
    private String dryAshFreeVolatileMatter;

    /**
     * Each field carries a BeanFieldAnnotation whose dynamicFiled value is the field name in lower
     * case; renaming a field must keep that value as it is.
     */
    public String getCoalHeat() {
        return coalHeat;
    }

    public void setCoalHeat(String coalHeat) {
        this.coalHeat = coalHeat;
    }

    public String getTotalSulfurInDry() {
        return totalSulfurInDry;
    }

    public void setTotalSulfurInDry(String totalSulfurInDry) {
        this.totalSulfurInDry = totalSulfurInDry;
    }

    public String getDryAshFreeVolatileMatter() {
        return dryAshFreeVolatileMatter;
    }

    public void setDryAshFreeVolatileMatter(String dryAshFreeVolatileMatter) {
        this.dryAshFreeVolatileMatter = dryAshFreeVolatileMatter;
    }
}
