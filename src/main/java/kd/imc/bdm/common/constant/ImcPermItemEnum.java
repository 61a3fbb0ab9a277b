/*
 * One permission item, imc_query, whose id getPermItemId returns; getDescription loads its text in
 * the current language through MultiLangEnumBridge on each call.
 */
package kd.imc.bdm.common.constant;

/**
 * Permission items of the invoicing module: the item id checked against the user's grants and the
 * text shown when it is missing.
 */
public enum ImcPermItemEnum {
    IMC_PRE_QUERY("imc_query", new MultiLangEnumBridge("查询", "ImcPermItemEnum_0", "imc-bdm-common"));

    private final String permItemId;
    private final MultiLangEnumBridge description;

    ImcPermItemEnum(String permItemId, MultiLangEnumBridge description) {
        this.permItemId = permItemId;
        this.description = description;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public String getDescription() {
        return description.loadKDString();
    }
}
