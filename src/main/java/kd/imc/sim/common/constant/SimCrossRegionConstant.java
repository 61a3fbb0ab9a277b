/*
 * Names the form and its field keys for cross-region tax-matter data. This covers the verification
 * number, area and address codes, project name, validity dates and taxpayer number. The values are
 * plain strings used as field keys.
 */
package kd.imc.sim.common.constant;

public class SimCrossRegionConstant {
    /**
     * Form identifier; every other constant is a field key within it.
     */
    public static final String TABLE = "sim_cross_region";
    /**
     * 批次号
     */
    public static final String BATCH_NO = "batchno";
    /**
     * 跨区域涉税事项报验编号
     */
    public static final String CROSS_CITY_TAX_VERIFYNO = "crosscitytaxverifyno";
    /**
     * 异地地区编码
     */
    public static final String CROSS_CITY_AREA_CODE = "crosscityareacode";
    /**
     * 项目名称
     */
    public static final String PROJECT_NAME = "projectname";
    /**
     * 跨区地址
     */
    public static final String CROSS_CITY_ADDRESS = "crosscityaddress";
    /**
     * 简要地址
     */
    public static final String SIMPLE_ADDRESS = "simpleaddress";
    /**
     * Detail address key, kept alongside the simple and full cross-region address keys.
     */
    public static final String DETAIL_ADDRESS = "detailaddress";
    /**
     * Street type code key, stored next to the cross-region street key.
     */
    public static final String STREET_TYPE_CODE = "streettypecode";

    /**
     * 跨区域地址编码
     */
    public static final String CROSS_CITY_ADDRESS_CODE = "crosscityaddresscode";
    /**
     * 跨区域税务有效期开始日期
     */
    public static final String TAX_VALIDITY_START_DATE = "taxvaliditystartdate";
    /**
     * 跨区域税务有效期结束日期
     */
    public static final String TAX_VALIDITY_END_DATE = "taxvalidityenddate";
    /**
     * 跨区域街道
     */
    public static final String CROSS_CITY_STREET = "crosscitystreet";
    /**
     * 纳税人识别号
     */
    public static final String TAXNO = "taxno";
}
