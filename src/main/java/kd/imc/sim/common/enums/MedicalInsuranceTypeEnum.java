/*
 * Lists medical insurance kinds, each pairing a fixed code from 01 to 05 with a multi-language
 * label held in a bridge. getDesc loads the label text through that bridge, and getCodeByDesc
 * scans the constants to turn such a label back into its code.
 */
package kd.imc.sim.common.enums;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

import org.apache.commons.lang3.StringUtils;

public enum MedicalInsuranceTypeEnum {
    STAFF_BASIC_MEDICAL_INSURANCE("01", new MultiLangEnumBridge("职工基本医疗保险", "MedicalInsuranceTypeEnum_0", "imc-sim-common")),
    URBAN_RURAL_RESIDENT_BASIC_MEDICAL_INSURANCE("02", new MultiLangEnumBridge("城乡居民基本医疗保险", "MedicalInsuranceTypeEnum_1", "imc-sim-common")),
    RETIREMENT("03", new MultiLangEnumBridge("离休", "MedicalInsuranceTypeEnum_2", "imc-sim-common")),
    OTHER_MEDICAL_INSURANCE("04", new MultiLangEnumBridge("其他医疗保险", "MedicalInsuranceTypeEnum_3", "imc-sim-common")),
    SELF_PAY("05", new MultiLangEnumBridge("自费", "MedicalInsuranceTypeEnum_4", "imc-sim-common"));

    private final String code;
    private final MultiLangEnumBridge bridge;


    MedicalInsuranceTypeEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.bridge.loadKDString();
    }


    /**
     * The input is compared to each constant's loaded label with exact, case-sensitive equals, in
     * declaration order. Null, empty or unmatched text returns null. For example, text equal to
     * SELF_PAY's label returns 05.
     */
    public static String getCodeByDesc(String desc) {
        if (StringUtils.isEmpty(desc)) {
            return null;
        }
        for (MedicalInsuranceTypeEnum value : MedicalInsuranceTypeEnum.values()) {
            if (value.getDesc().equals(desc)) {
                return value.getCode();
            }
        }
        return null;
    }
}
