/*
 * Registers each external billing source the bill center pulls invoices from, pairing a source
 * code with a localized label and the fully qualified name of the class that fetches its data.
 * Many codes share one fetcher: the Opera hotels all use OperaDataImpl, and both the Hero and
 * Gourmet entries use HeroGourmetSysDataImpl, so the code, not the class, tells sources apart.
 * getInterfaceByCode finds an entry by its code, after which getImpl gives the class name and
 * getDesc the display text. Codes must stay unique, because the lookup returns the first match in
 * declaration order.
 */
package kd.imc.sim.common.constant;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

/**
 * @Description 抓取单据中心的系统发票类型
 */

/**
 * 每增加一个单据中心的系统发票请在此处添加一个枚举
 * 参数
 * 1. code 自定义的枚举code
 * 2. 枚举描述
 * 3. 对应抓取的class类名
 * */
public enum BillCenterSystemEnum {
    /*ORACLE Opera*/
    SYSTEM_OPERA("Opera", new MultiLangEnumBridge("Opera","BillCenterSystemEnum_32", "imc-sim-common"), "OperaDataImpl"),
    /**
     * The first argument is the code that getInterfaceByCode matches. It is stored exactly as
     * written, so lookups are case-sensitive and "gzclxjh" would not find this entry.
     */
    SYSTEM_OPERA_GZCLXJH("GZCLXJH",new MultiLangEnumBridge("Opera星河湖畔酒店","BillCenterSystemEnum_0", "imc-sim-common"),"OperaDataImpl"),
    SYSTEM_OPERA_CHIMEL("CHIMEL",new MultiLangEnumBridge( "Opera星河酒店","BillCenterSystemEnum_1", "imc-sim-common"),"OperaDataImpl"),
    SYSTEM_OPERA_PANDAH("PANDAH",new MultiLangEnumBridge("Opera熊猫酒店","BillCenterSystemEnum_2", "imc-sim-common"),"OperaDataImpl"),
    SYSTEM_OPERA_HQBH("HQBH",new MultiLangEnumBridge("Opera横琴湾酒店","BillCenterSystemEnum_3", "imc-sim-common"),"OperaDataImpl"),
    SYSTEM_OPERA_PH("PH",new MultiLangEnumBridge("Opera企鹅酒店","BillCenterSystemEnum_4", "imc-sim-common"),"OperaDataImpl"),
    SYSTEM_OPERA_CH("CH",new MultiLangEnumBridge("Opera马戏酒店","BillCenterSystemEnum_5", "imc-sim-common"),"OperaDataImpl"),
    SYSTEM_OPERA_YH("YH",new MultiLangEnumBridge("Opera迎海公寓","BillCenterSystemEnum_6", "imc-sim-common"),"OperaDataImpl"),
    SYSTEM_OPERA_MSH("MSH",new MultiLangEnumBridge("Opera飞船酒店","BillCenterSystemEnum_7", "imc-sim-common"),"OperaDataImpl"),
    /**
     * The constant name ends in QYH but the code is "CLGH"; only the code takes part in lookup, so
     * a caller must pass "CLGH" to reach this entry, and likewise "CLGH1" for the Hero entry named
     * QYCLGC1.
     */
    SYSTEM_OPERA_QYH("CLGH",new MultiLangEnumBridge("Opera松林酒店","BillCenterSystemEnum_33", "imc-sim-common"),"OperaDataImpl"),

    /*HERO eInvoice*/
    SYSTEM_HERO_GZCLXJH1("GZCLXJH1",new MultiLangEnumBridge("Hero星河湖畔酒店","BillCenterSystemEnum_8", "imc-sim-common"),"HeroGourmetSysDataImpl"),
    /**
     * Hero entries append a suffix to the matching Opera hotel code (PANDAH becomes PANDAH1, CH
     * becomes CH1N), and that suffix is what keeps codes unique; CH1 is already taken by a Gourmet
     * entry further down.
     */
    SYSTEM_HERO_PANDAH1("PANDAH1",new MultiLangEnumBridge("Hero熊猫酒店","BillCenterSystemEnum_9", "imc-sim-common"),"HeroGourmetSysDataImpl"),
    SYSTEM_HERO_MSH1("MSH1",new MultiLangEnumBridge("Hero飞船酒店","BillCenterSystemEnum_10", "imc-sim-common"),"HeroGourmetSysDataImpl"),
    SYSTEM_HERO_QYCLGC1("CLGH1",new MultiLangEnumBridge("Hero松林酒店","BillCenterSystemEnum_34", "imc-sim-common"),"HeroGourmetSysDataImpl"),
    SYSTEM_HERO_CH1N("CH1N",new MultiLangEnumBridge( "Hero马戏酒店","BillCenterSystemEnum_35", "imc-sim-common"),"HeroGourmetSysDataImpl"),
    SYSTEM_HERO_CHIMEL1N("CHIMEL1N",new MultiLangEnumBridge("Hero星河酒店","BillCenterSystemEnum_36", "imc-sim-common"),"HeroGourmetSysDataImpl"),
    SYSTEM_HERO_HQBH1N("HQBH1N",new MultiLangEnumBridge("Hero横琴湾酒店","BillCenterSystemEnum_37", "imc-sim-common"),"HeroGourmetSysDataImpl"),
    SYSTEM_HERO_PH1N("PH1N",new MultiLangEnumBridge("Hero企鹅酒店","BillCenterSystemEnum_38", "imc-sim-common"),"HeroGourmetSysDataImpl"),

    /*GOURMET  MV-MATE*/
    SYSTEM_GOURMET_CHIMEL1("CHIMEL1",new MultiLangEnumBridge( "Gourmate星河酒店","BillCenterSystemEnum_11", "imc-sim-common"),"HeroGourmetSysDataImpl"),
    SYSTEM_GOURMET_HQBH1("HQBH1",new MultiLangEnumBridge("Gourmate横琴湾酒店","BillCenterSystemEnum_12", "imc-sim-common"),"HeroGourmetSysDataImpl"),
    SYSTEM_GOURMET_PH1("PH1",new MultiLangEnumBridge("Gourmate企鹅酒店","BillCenterSystemEnum_13", "imc-sim-common"),"HeroGourmetSysDataImpl"),
    SYSTEM_GOURMET_CH1("CH1",new MultiLangEnumBridge("Gourmate马戏酒店","BillCenterSystemEnum_14", "imc-sim-common"),"HeroGourmetSysDataImpl"),


    /*FU_JI 系统*/
    SYSTEM_FU_JI("CLFJ",new MultiLangEnumBridge("CLFJ富基零售","BillCenterSystemEnum_15", "imc-sim-common"),"FuJiSysDataImpl"),


    /* GALA */
    SYSTEM_GALA_PW("GALA-PW",new MultiLangEnumBridge("环企票务","BillCenterSystemEnum_16", "imc-sim-common"),"GalaSysDataImpl"),
    SYSTEM_GALA_GZPW("GZPW",new MultiLangEnumBridge("GZPW环企票务","BillCenterSystemEnum_17", "imc-sim-common"),"GalaSysDataImpl"),
    SYSTEM_GALA_ZHPW("ZHPW",new MultiLangEnumBridge( "ZHPW环企票务","BillCenterSystemEnum_18", "imc-sim-common"),"GalaSysDataImpl"),
    SYSTEM_GALA_CY("GALA-CY",new MultiLangEnumBridge("环企餐饮","BillCenterSystemEnum_19", "imc-sim-common"),"GalaSysDataImpl"),
    SYSTEM_GALA_GZCY("GZCY",new MultiLangEnumBridge("GZCY环企餐饮","BillCenterSystemEnum_20", "imc-sim-common"),"GalaSysDataImpl"),
    SYSTEM_GALA_ZHCY("ZHCY",new MultiLangEnumBridge("ZHCY环企餐饮","BillCenterSystemEnum_21", "imc-sim-common"),"GalaSysDataImpl"),
    SYSTEM_GALA_QYCY("QYCY",new MultiLangEnumBridge("QYCY清远餐饮","BillCenterSystemEnum_22", "imc-sim-common"),"GalaSysDataImpl"),

    /*富士影像系统*/
    SYSTEM_FU_SHI_IMAGE("FuShiImage",new MultiLangEnumBridge("富士影像系统","BillCenterSystemEnum_23", "imc-sim-common"),"FuShiImageDataImpl"),

    /*JieShun捷顺停车*/
    SYSTEM_JIE_SHUN("JieShun",new MultiLangEnumBridge("捷顺停车","BillCenterSystemEnum_24", "imc-sim-common"),"JieShunDataImpl"),
    SYSTEM_JIE_SHUN_GZPK("GZPK",new MultiLangEnumBridge("GZPK捷顺停车","BillCenterSystemEnum_25", "imc-sim-common"),"JieShunDataImpl"),
    SYSTEM_JIE_SHUN_ZHPK("ZHPK",new MultiLangEnumBridge("ZHPK捷顺停车","BillCenterSystemEnum_26", "imc-sim-common"),"JieShunDataImpl"),

    /*CenterElectronics 中台*/
    SYSTEM_CENTER_ELECTRONICS_9999("9999",new MultiLangEnumBridge("9999中台","BillCenterSystemEnum_27", "imc-sim-common"),"CenterElectronicsDataImpl"),

    /*DaoKong 道控系统*/
    SYSTEM_DAO_KONG("DaoKong",new MultiLangEnumBridge("道控系统-广州","BillCenterSystemEnum_28", "imc-sim-common"),"DaoKongDataImpl"),
    /**
     * DKGZ reuses resource key BillCenterSystemEnum_28 and the same text as DaoKong, so both
     * entries show the same label and differ only by code.
     */
    SYSTEM_DAO_KONG_GZ("DKGZ",new MultiLangEnumBridge("道控系统-广州","BillCenterSystemEnum_28", "imc-sim-common"),"DaoKongDataImpl"),
    SYSTEM_DAO_KONG_ZH("DKZH",new MultiLangEnumBridge("道控系统-珠海","BillCenterSystemEnum_29", "imc-sim-common"),"DaoKongDataImpl"),
    SYSTEM_DAO_KONG_QY("DKQY",new MultiLangEnumBridge("道控系统-清远","BillCenterSystemEnum_30", "imc-sim-common"),"DaoKongDataImpl"),

    /* 新票务系统 */
    SYSTEM_NEW_TAX("QYPW",new MultiLangEnumBridge("新票务系统","BillCenterSystemEnum_31", "imc-sim-common"),"NewTaxSysDataImpl"),
    /**
     * The three new ticketing entries share resource key BillCenterSystemEnum_31, so their
     * descriptions are identical and only the code distinguishes them.
     */
    SYSTEM_NEW_GZPWN("GZPWN",new MultiLangEnumBridge("新票务系统","BillCenterSystemEnum_31", "imc-sim-common"),"NewTaxSysDataImpl"),
	SYSTEM_NEW_ZHPWN("ZHPWN",new MultiLangEnumBridge( "新票务系统","BillCenterSystemEnum_31", "imc-sim-common"),"NewTaxSysDataImpl");


    /**
     * Set once in the constructor and never reassigned afterwards; impl already holds the package
     * prefix.
     */
    private String code;
    private MultiLangEnumBridge bridge;
    private String impl;
    /**
     * A compile-time constant, which is why the constructor may read it: enum constructors cannot
     * refer to ordinary static fields of their own enum, but constant variables are allowed.
     * Changing it moves every impl name at once, so OperaDataImpl resolves to
     * kd.imc.sim.billcenter.sys.impl.OperaDataImpl.
     */
    public final static String implPackage = "kd.imc.sim.billcenter.sys.impl.";

    /**
     * Concatenates the package prefix with the short class name, so each impl argument must be a
     * bare simple name with no package of its own.
     */
    BillCenterSystemEnum(String code, MultiLangEnumBridge bridge, String impl){
        this.code = code;
        this.bridge = bridge;
        this.impl = implPackage + impl;
    }

    /**
     * Scans values() in declaration order and returns the first entry whose code equals the
     * argument, or null when none matches. A null argument reaches equals(null), which is false
     * for every entry, so it also yields null rather than throwing. Callers must check for null
     * before calling getImpl. Each call copies the values() array and may walk all entries.
     */
    public static BillCenterSystemEnum getInterfaceByCode(String code){
        for (BillCenterSystemEnum apiCode: BillCenterSystemEnum.values()){
            if(apiCode.getCode().equals(code)){
                return apiCode;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    /**
     * Resolves the label through the bridge on each call rather than keeping a resolved string in
     * the enum.
     */
    public String getDesc() {
        return bridge.loadKDString();
    }

    /**
     * Returns the fully qualified name built in the constructor, for example
     * kd.imc.sim.billcenter.sys.impl.JieShunDataImpl for the JieShun entry.
     */
    public String getImpl() {
        return impl;
    }
}
