/*
 * Maps policy codes to localized texts through MultiLangEnumBridge. getByCode scans values() in
 * declaration order with a case-insensitive match and returns the entry's text or null;
 * getDescriptionByCode wraps it and puts a localized error message in place of null. Codes run
 * from "01" to "18" plus "20", with no entry for "19".
 */
package kd.imc.sim.common.model.invoice;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

/**
 * @desc ZzstsglEnum [优惠政策]
 */
public enum ZzstsglEnum {

    ONE("01", new MultiLangEnumBridge("简易征收","ZzstsglEnum_0","imc-sim-common")),
    TWO("02", new MultiLangEnumBridge("稀土产品","ZzstsglEnum_1","imc-sim-common")),
    THREE("03", new MultiLangEnumBridge("免税","ZzstsglEnum_2","imc-sim-common")),
    FOUR("04", new MultiLangEnumBridge("不征税","ZzstsglEnum_3","imc-sim-common")),
    FIVE("05", new MultiLangEnumBridge("先征后退","ZzstsglEnum_4","imc-sim-common")),
    SIX("06", new MultiLangEnumBridge("100%先征后退","ZzstsglEnum_5","imc-sim-common")),
    SEVEN("07", new MultiLangEnumBridge("50%先征后退","ZzstsglEnum_6","imc-sim-common")),
    EIGHT("08", new MultiLangEnumBridge("按3%简易征收","ZzstsglEnum_7","imc-sim-common")),
    NINE("09", new MultiLangEnumBridge("按5%简易征收","ZzstsglEnum_8","imc-sim-common")),
    TEN("10", new MultiLangEnumBridge("按5%简易征收减按1.5%计征","ZzstsglEnum_9","imc-sim-common")),
    ELEVEN("11", new MultiLangEnumBridge("即征即退30%","ZzstsglEnum_10","imc-sim-common")),
    TWELVE("12", new MultiLangEnumBridge("即征即退50%","ZzstsglEnum_11","imc-sim-common")),
    THIRTEEN("13", new MultiLangEnumBridge("即征即退70%","ZzstsglEnum_12","imc-sim-common")),
    FOURTEEN("14", new MultiLangEnumBridge("即征即退100%","ZzstsglEnum_13","imc-sim-common")),
    FIFTEEN("15", new MultiLangEnumBridge("超税负3%即征即退","ZzstsglEnum_14","imc-sim-common")),
    SIXTEEN("16", new MultiLangEnumBridge("超税负8%即征即退","ZzstsglEnum_15","imc-sim-common")),
    SEVENTEEN("17", new MultiLangEnumBridge("超税负12%即征即退","ZzstsglEnum_16","imc-sim-common")),
    EIGHTTEEN("18", new MultiLangEnumBridge("超税负6%即征即退","ZzstsglEnum_17","imc-sim-common")),
    TWENTY("20", new MultiLangEnumBridge("按3%简易征收减按1.5%计征","ZzstsglEnum_20","imc-sim-common"));
    
    private final String leqiCode;
    /**
     * Kept as the bridge rather than as a string, so getDescription calls loadKDString on every
     * access instead of once when the enum initializes.
     */
    private final MultiLangEnumBridge bridge;

    ZzstsglEnum(String leqiCode, MultiLangEnumBridge bridge) {
        this.leqiCode = leqiCode;
        this.bridge = bridge;
    }
    
    public String getLeqiCode() {
        return leqiCode;
    }

    public String getDescription() {
        return bridge.loadKDString();
    }

    public static String getDescriptionByCode(String code) {
        String description = getByCode(code);
        if (description == null) {
            // For example "19", null or "abc" all reach this fallback message.
            return new MultiLangEnumBridge("优惠政策有误。","ZzstsglEnum_18","imc-sim-common").loadKDString();
        }
        return description;
    }

    public static String getByCode(String code) {
        for (ZzstsglEnum zzstsglEnum : ZzstsglEnum.values()) {
            // equalsIgnoreCase returns false for null, so a null code falls through to null; every
            // code is digits only, so the case-insensitivity changes nothing for the current
            // entries.
            if (zzstsglEnum.getLeqiCode().equalsIgnoreCase(code)) {
                return zzstsglEnum.getDescription();
            }
        }
        return null;
    }
}
