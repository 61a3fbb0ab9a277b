/*
 * When the savegoodsinfo parameter of the invoice's organisation is on, walks the invoice's rows
 * and creates a goods record for each named, non-discount row whose name and specification the
 * organisation does not have yet. The new record copies the unit, tax rate and goods code from
 * that row.
 */
package kd.imc.sim.common.helper.goodsinfo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * The goods an organisation keeps for issuing (bdm_goods_info: org, name, specification, unit,
 * taxrate, goodscode), added from its issued invoices' goods rows when its base-data parameter
 * "savegoodsinfo" is on.
 */
public class GoodsInfoEditHelp {

    /** Adds each goods of the invoice the organisation does not keep yet (by name and specification). */
    public static void dealGoodsInfoBySetting(DynamicObject invoice) {
        long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        // The parameter is read for the invoice's own organisation, so each organisation's setting
        // applies only to its own invoices.
        if (!SystemParameterHelper.getBdmParameterBoolean(orgId, "savegoodsinfo")) {
            return;
        }
        for (DynamicObject item : invoice.getDynamicObjectCollection("items")) {
            String name = item.getString("goodsname");
            // discount rows ("1") name no goods of their own
            if (StringUtils.isBlank(name) || "1".equals(item.getString("rowtype"))) {
                continue;
            }
            // Existence is checked by organisation, name and specification only. A row with the
            // same name and specification but a different unit or tax rate adds nothing.
            QFilter filter = new QFilter("org", "=", orgId).and("name", "=", name)
                    .and("specification", "=", item.getString("specification"));
            if (QueryServiceHelper.exists("bdm_goods_info", filter.toArray())) {
                continue;
            }
            DynamicObject goods = BusinessDataServiceHelper.newDynamicObject("bdm_goods_info");
            goods.set("org", orgId);
            goods.set("name", name);
            goods.set("specification", item.getString("specification"));
            goods.set("unit", item.getString("unit"));
            goods.set("taxrate", item.getBigDecimal("taxrate"));
            goods.set("goodscode", item.getString("goodscode"));
            // Each goods record is saved as soon as it is built, so a later row with the same name
            // and specification finds it through exists and is not added twice.
            ImcSaveServiceHelper.save(goods);
        }
    }
}
