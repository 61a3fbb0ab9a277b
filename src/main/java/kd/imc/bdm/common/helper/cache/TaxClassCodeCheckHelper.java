/*
 * Looks up a tax classification by merged goods code. Its three fields are cached as JSON, and a
 * fresh data object is rebuilt from them on every call.
 */
package kd.imc.bdm.common.helper.cache;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * The tax classification codes (er_taxclasscode: mergecode, name, simplename), read through the cache.
 */
public class TaxClassCodeCheckHelper {

    private static final String ENTITY = "er_taxclasscode";
    private static final String FIELDS = "mergecode,name,simplename";

    /** The tax classification of the merged goods code (mergecode, name, simplename), or null when unknown. */
    public static DynamicObject geTaxCode(String goodsCode) {
        // A blank code returns null without touching the cache.
        if (StringUtils.isBlank(goodsCode)) {
            return null;
        }
        String key = ENTITY + "_" + goodsCode;
        String cached = CacheHelper.get(key);
        JSONObject values;
        if (cached != null) {
            values = JSONObject.parseObject(cached);
        } else {
            DynamicObject row = QueryServiceHelper.queryOne(ENTITY, FIELDS, new QFilter("mergecode", "=", goodsCode).toArray());
            if (row == null) {
                // Unknown codes are not cached, so every lookup of one queries again.
                return null;
            }
            values = new JSONObject();
            for (String field : FIELDS.split(",")) {
                values.put(field, row.getString(field));
            }
            // Cached with a lifetime argument of 3600, with every value stored as a string.
            CacheHelper.put(key, values.toJSONString(), 3600);
        }
        // A new object is built each call, so callers may change it without touching the cached
        // values.
        DynamicObject taxCode = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        values.forEach(taxCode::set);
        return taxCode;
    }
}
