/*
 * Splits a Chinese postal address into province, city, area and detail using one regex with named
 * groups, and returns them in a map keyed by those four names. An empty input, or one that does
 * not match, returns an empty map.
 */
package kd.imc.sim.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 地址解析工具类
 * 拆分顺序依次为 省、市、区、详细地址。
 */
public class AllEleLqAddressSplitUtil {

    /**
     * 地址拆分
     *
     * @return key：拆分类型，value：值
     */
    @SdkDeprecated
    public static Map<String, String> split(String address) {
        Map<String, String> cityMap = new HashMap<>();
        if (StringUtils.isEmpty(address)) {
            return cityMap;
        }
        //地市地址拆分正则表达式组合
        String regex = "(?<province>.*?省|.*?自治区|.*?特别行政区|北京市|天津市|上海市|重庆市)(?<city>.*?市区|.*?市|.*?盟|.*?自治州|.*?区|)(?<area>.*?市|.*?区|.*?地区|.*?县|.*?旗|)(?<detail>.*)";
        // For addresses that start with these two prefixes, the city group may also end in 县.
        if (address.startsWith("海南省") || address.startsWith("重庆市")) {
            regex = "(?<province>.*?省|.*?自治区|.*?特别行政区|北京市|天津市|上海市|重庆市)(?<city>.*?市区|.*?市|.*?盟|.*?自治州|.*?区|.*?县|)(?<area>.*?市|.*?区|.*?地区|.*?县|.*?旗|)(?<detail>.*)";
        }
        Pattern pat = Pattern.compile(regex);
        //提取省、市、区、详细地址
        Matcher m = pat.matcher(address);
        while (m.find()) {
            cityMap.put("province", m.group("province"));
            cityMap.put("city", m.group("city"));
            // area可能为null
            String area = null == m.group("area") ? "" : m.group("area");
            String detail = null == m.group("detail") ? "" : m.group("detail");
            cityMap.put("area", m.group("area"));
            // The area text is kept in front of the detail, so detail holds everything after the
            // city; e.g. 浙江省杭州市西湖区文三路 gives city 杭州市, area 西湖区 and detail 西湖区文三路.
            cityMap.put("detail", area + detail);
        }

        return cityMap;
    }


}
