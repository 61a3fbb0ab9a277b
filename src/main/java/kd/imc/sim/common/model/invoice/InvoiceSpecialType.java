/*
 * Defines invoice special-business type codes, both as string constants and as an enum that pairs
 * each code with a description, an Excel label and a second code called lqCode, then offers
 * predicates that sort those codes into groups. Lookups in the enum scan values() in declaration
 * order and fall back to "00" (the value of NORMAL), to an empty string or to null when nothing
 * matches. The static predicates compare against the outer String constants, which hold the same
 * values as the enum codes, so the two stay in step only while both are edited together. No method
 * keeps state; each result depends only on its argument.
 */
package kd.imc.sim.common.model.invoice;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.constant.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

public class InvoiceSpecialType {
	public static final String NORMAL = "00";
	public static final String PURCHASE = "02";

	public static final String DKTXF = "06";
	
	public static final String BDKTXF = "07";

    public static final String OIL = "08";
    
    public static final String TOBACCO = "11";

    public static final String VEHICLE = "18";
	
	public static final String ESTATE_LEASE = "E06";
	
	public static final String BUILD = "E03";
	
	public static final String ESTATE_SALE = "E05";
	
	public static final String FREIGHT = "E04";
	
	public static final String ALL_ELE_OIL = "E01";
	
	public static final String ALL_ELE_TOBACCO = "E18";
	
	@Deprecated
	public static final String ALL_ELE_PURCHASE="E16";

	public static final String ALL_ELE_FARM_PRODUCE_SALE ="E12";
	
	public static final String TRAVELER = "E09";
	
	public static final String ALL_ELE_VEHICLE = "E14";
	
	public static final String RARE_EARTH = "E02";
	
	public static final String ALL_ELE_VESSEL_VEHICHE = "E07";
	
	public static final String ALL_ELE_TOLL = "E08";

	public static final String ALL_ELE_E33="E33";

	public static final String ALL_ELE_E34="E34";

	public static final String ALL_ELE_E35="E35";

	public static final String ALL_ELE_E36="E36";

	public static final String ALL_ELE_E37="E37";
	
	public static final String GOLD_SILVER_JEWELRY_WHOLESALE="E26"; //金银首饰批发
	public static final String GOLD_SILVER_JEWELRY_RETAIL="E27";   //金银首饰零售
	public static final String SCRAP_PRODUCT_PURCHASE="E24";      //报废产品收购
	public static final String TRACTOR_HARVESTER="E13";           //拖拉机收割机
	public static final String IN_PATIENTMEDICAL_SERVICE="E10";  //医疗服务（住院）
	public static final String OUT_PATIENTMEDICAL_SERVICE="E11"; //医疗服务（门诊）

	/**
	 * Each entry carries code, the two texts, and lqCode. PURCHASE is the only entry whose code
	 * lacks the E prefix: its code is "02" and its lqCode is "16".
	 */
	public enum InvoiceSpecialTypeEnum {
		BUILD("E03","建筑服务","建筑服务（数电票）","03"),
		ESTATE_LEASE("E06","不动产租赁","不动产经营租赁（数电票）","06"),
		ESTATE_SALE("E05","不动产销售","不动产销售（数电票）","05"),
		FREIGHT("E04","货物运输","货物运输（数电票）","04"),
		ALL_ELE_OIL("E01","成品油","成品油（数电票）","01"),
		PURCHASE("02","农产品收购","农产品收购（数电票）","16"),
		FARM_PRODUCE_SALE("E12","自产农产品销售","自产农产品销售（数电票）","12"),
		ALL_ELE_TOBACCO("E18","卷烟","卷烟（数电票）","18"),
		TRAVELER("E09","旅客运输","旅客运输（数电票）","09"),
		ALL_ELE_VEHICLE("E14","机动车","机动车（数电票）","14"),
		RARE_EARTH("E02","稀土","稀土（数电票）","02"),
		VESSEL_VEHICHE("E07","代收车船税","代收车船税（数电票）","07"),

		ALL_ELE_E33("E33","黄金交易结算（交易所购入）","黄金交易结算（交易所购入）","33"),
		ALL_ELE_E34("E34","黄金交易结算（交易所销售）","黄金交易结算（交易所销售）","34"),
		ALL_ELE_E35("E35","会员单位投资性黄金","会员单位投资性黄金","35"),
		ALL_ELE_E36("E36","会员单位非投资性黄金","会员单位非投资性黄金","36"),
		ALL_ELE_E37("E37","客户标准黄金","客户标准黄金","37"),

		
		ALL_ELE_TOLL("E08","通行费","通行费","08"),
        GOLD_SILVER_JEWELRY_WHOLESALE("E26","金银首饰批发","金银首饰批发","26"),
	    GOLD_SILVER_JEWELRY_RETAIL("E27","金银首饰零售","金银首饰零售","27"),
	    SCRAP_PRODUCT_PURCHASE("E24","报废产品收购","报废产品收购（数电票）","24"),
	    TRACTOR_HARVESTER("E13",new MultiLangEnumBridge("拖拉机和联合收割机", "InvoiceSpecialType_06","imc-sim-common"),new MultiLangEnumBridge("拖拉机和联合收割机（数电票）", "InvoiceSpecialType_07","imc-sim-common"),"13"),
	    IN_PATIENTMEDICAL_SERVICE("E10",new MultiLangEnumBridge("医疗服务（住院）", "InvoiceSpecialType_08","imc-sim-common"),new MultiLangEnumBridge("医疗服务（住院）（数电票）", "InvoiceSpecialType_09","imc-sim-common"),"10"),
	    OUT_PATIENTMEDICAL_SERVICE("E11",new MultiLangEnumBridge("医疗服务（门诊）", "InvoiceSpecialType_10","imc-sim-common"),new MultiLangEnumBridge("医疗服务（门诊）（数电票）", "InvoiceSpecialType_11","imc-sim-common"),"11");
	    
	    private String code;
		private String description;
		private String excelDesctiption;
		private String lqCode;
		
		InvoiceSpecialTypeEnum(String code, String description, String excelDesctiption,String lqCode) {
			this.code = code;
			this.description = description;
			this.excelDesctiption = excelDesctiption;
			this.lqCode = lqCode;
		}
		
		/**
		 * Used by the last three entries: loadKDString runs once while the enum initializes, and
		 * its result is stored, so the getters never reload the text.
		 */
		InvoiceSpecialTypeEnum(String code, MultiLangEnumBridge description, MultiLangEnumBridge excelDesctiption,String lqCode) {
			this.code = code;
			this.description = description.loadKDString();
			this.excelDesctiption = excelDesctiption.loadKDString();
			this.lqCode = lqCode;
		}

		public String getCode() {
			return code;
		}

		public String getDescription() {
			return description;
		}

		public String getExcelDesctiption() {
			return excelDesctiption;
		}

		public String getLqCode() {
			return lqCode;
		}

		@SdkDeprecated
		public static String getDescriptionByCode(String code) {
			for (InvoiceSpecialTypeEnum c : InvoiceSpecialTypeEnum.values()) {
				if (c.getCode().equals(code)) {
					return c.description;
				}
			}
			return null;
		}

		@SdkDeprecated
		public static String getCodeByExcelDescription(String excelDesctiption) {
			for (InvoiceSpecialTypeEnum c : InvoiceSpecialTypeEnum.values()) {
				if (c.getExcelDesctiption().equals(excelDesctiption)) {
					return c.code;
				}
			}
			return "00";
		}
		
		/**
		 * Works as a validator: the input comes back unchanged when it is an enum code, otherwise
		 * the result is "00". For example "E04" returns "E04", while "08" (the OIL constant, which
		 * is not an enum code) and blank input both return "00".
		 */
		public static String getCodeBySpecialType(String specilaType) {
			if (StringUtils.isBlank(specilaType)) {
				return "00";
			}
			for (InvoiceSpecialTypeEnum c : InvoiceSpecialTypeEnum.values()) {
				if (c.getCode().equals(specilaType)) {
					return c.code;
				}
			}
			return "00";
		}
		
		/**
		 * Translates a code to its lqCode; for example "E03" gives "03" and "02" gives "16". Blank
		 * input, "00" and unknown codes give an empty string rather than null.
		 */
		public static String getLqCodeBySpecialType(String specilaType) {
			if (StringUtils.isBlank(specilaType) || "00".equals(specilaType)) {
				return "";
			}
			for (InvoiceSpecialTypeEnum c : InvoiceSpecialTypeEnum.values()) {
				if (c.getCode().equals(specilaType)) {
					return c.getLqCode();
				}
			}
			return "";
		}
		
		/**
		 * Reverse of getLqCodeBySpecialType: "16" gives "02", and "08" gives "E08". Any lqCode
		 * with no entry falls back to "00".
		 */
		public static String getCodeByLqCode(String lqCode) {
			for (InvoiceSpecialTypeEnum c : InvoiceSpecialTypeEnum.values()) {
				if (StringUtils.equals(c.getLqCode(), lqCode)) {
					return c.code;
				}
			}
			return "00";
		}
	}
	
	/**
	 * 单行单票的
	 */
	public static boolean allEleSpecialOneRow(String specialType) {
		if (specialType == null) {
			return false;
		}
		// Of all types, only BUILD ("E03") returns true; null returns false.
		return BUILD.equals(specialType);
	}
	
	@SdkDeprecated
	public static boolean allEleSpecialType(String specialType) {		
		if (specialType == null) {
			return false;
		}
		// True for any enum code, which includes "02" for PURCHASE and the gold codes E33 to E37,
		// but not outer constants that have no enum entry, such as "00", "08" or "E16".
		return Arrays.stream(InvoiceSpecialType.InvoiceSpecialTypeEnum.values()).anyMatch(enums -> enums.getCode().equals(specialType));
	}
	
	/**
	 * 是否全电特殊业务需要合并明细
	 */
	public static boolean allEleSpecialMerge(String specialType) {
		// Null counts as needing a merge, unlike allEleSpecialOneRow, which returns false for
		// null.
		if (specialType == null) {
			return true;
		}             
		return FREIGHT.equals(specialType)
                || ALL_ELE_VEHICLE.equals(specialType)
                || ESTATE_LEASE.equals(specialType)
                || ALL_ELE_OIL.equals(specialType)
				|| ALL_ELE_TOBACCO.equals(specialType)
                || ALL_ELE_FARM_PRODUCE_SALE.equals(specialType)
				|| GOLD_SILVER_JEWELRY_WHOLESALE.equals(specialType) 
				|| GOLD_SILVER_JEWELRY_RETAIL.equals(specialType)
				|| SCRAP_PRODUCT_PURCHASE.equals(specialType)
				|| TRACTOR_HARVESTER.equals(specialType);
	}
	
	/**
	 * 是否全电特殊业务需要拆分明细
	 */
	public static boolean allEleSpecialSplit(String specialType) {
		if (specialType == null) {
			return true;
		}
		// FREIGHT, ALL_ELE_VEHICLE, SCRAP_PRODUCT_PURCHASE and TRACTOR_HARVESTER are in both this
		// list and allEleSpecialMerge, so those types get true from both checks; BUILD appears
		// only here.
		return BUILD.equals(specialType)
                || FREIGHT.equals(specialType)
                || ALL_ELE_VEHICLE.equals(specialType)
				|| SCRAP_PRODUCT_PURCHASE.equals(specialType)
				|| TRACTOR_HARVESTER.equals(specialType);
	}
	
	/**
     * 业务类型是否不包括特殊因子
     */
    public static boolean allEleSpecialNotContainsSpecialFactor(String specialType) {
		if (specialType == null) {
			return true;
		}
		// Null returns true, as in the merge and split checks. PURCHASE here is the plain "02",
		// not an E code.
		return ALL_ELE_OIL.equals(specialType)
				|| ALL_ELE_TOBACCO.equals(specialType)
				|| ALL_ELE_FARM_PRODUCE_SALE.equals(specialType)
				|| PURCHASE.equals(specialType)
				|| GOLD_SILVER_JEWELRY_WHOLESALE.equals(specialType)
				|| GOLD_SILVER_JEWELRY_RETAIL.equals(specialType)
				|| SCRAP_PRODUCT_PURCHASE.equals(specialType);
	}

	public static Set<String> getGoldSpecialType() {
		// A new immutable set is built from the enum codes on every call, so each
		// isGoldSpecialType check rebuilds it.
		return ImmutableSet.of(InvoiceSpecialTypeEnum.ALL_ELE_E33.getCode(),
				InvoiceSpecialTypeEnum.ALL_ELE_E34.getCode(),
				InvoiceSpecialTypeEnum.ALL_ELE_E35.getCode(),
				InvoiceSpecialTypeEnum.ALL_ELE_E36.getCode(),
				InvoiceSpecialTypeEnum.ALL_ELE_E37.getCode());
	}

	public static boolean isGoldSpecialType(String specialType) {
		return getGoldSpecialType().contains(specialType);
	}

	public static Set<String> getGoldSilverJewelrySpecialType() {
		return ImmutableSet.of(InvoiceSpecialTypeEnum.GOLD_SILVER_JEWELRY_WHOLESALE.getCode(),
			InvoiceSpecialTypeEnum.GOLD_SILVER_JEWELRY_RETAIL.getCode());
	}

	public static boolean isGoldSilverJewelrySpecialType(String specialType) {
		return getGoldSilverJewelrySpecialType().contains(specialType);
	}

	public static boolean isPurchaseType(String specialType) {
		// Mixes the non-E code "02" with the E codes E33 and E24; every other code, null included,
		// returns false.
		return PURCHASE.equals(specialType) || ALL_ELE_E33.equals(specialType)
				|| SCRAP_PRODUCT_PURCHASE.equals(specialType);
	}
	/**
	 * The parameter is an Object, so the String.equals checks give false for null or any
	 * non-String value. Fourteen codes qualify; the toll, rare earth, tractor, medical and gold
	 * E33 to E37 types do not.
	 */
	public static boolean isLeqiCombineSpecialType(Object SpecialType) {
		return PURCHASE.equals(SpecialType)||ALL_ELE_FARM_PRODUCE_SALE.equals(SpecialType)||TRAVELER.equals(SpecialType)||ALL_ELE_TOBACCO.equals(SpecialType)
		||GOLD_SILVER_JEWELRY_WHOLESALE.equals(SpecialType)||GOLD_SILVER_JEWELRY_RETAIL.equals(SpecialType)||BUILD.equals(SpecialType)
		||FREIGHT.equals(SpecialType)||ALL_ELE_VESSEL_VEHICHE.equals(SpecialType)||ALL_ELE_OIL.equals(SpecialType)
		||ESTATE_SALE.equals(SpecialType)||ESTATE_LEASE.equals(SpecialType)||SCRAP_PRODUCT_PURCHASE.equals(SpecialType)
		||ALL_ELE_VEHICLE.equals(SpecialType);
	}
}
