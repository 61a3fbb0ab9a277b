/*
 * Holds the evidence type code map for deduction rows, built once in the static block.
 */
package kd.imc.bdm.common.constant.table;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Differential-deduction details of all-electronic invoices.
 */
public final class AllEDeductionConstant {

    /**
     * Evidence types of a deduction row (deductions.evidencetype) whose code at the tax side differs,
     * to that code; the other types are sent as they are (数电票 "01" is resolved by the invoice it names).
     */
    public static final Map<String, String> ALL_E_DEDUCTION_MAP;

    static {
        // The map is wrapped as unmodifiable after it is filled, so put on ALL_E_DEDUCTION_MAP
        // throws UnsupportedOperationException. get("07") returns "15", and any type not in the
        // map gives null.
        Map<String, String> map = new HashMap<>(4);
        // 契税完税凭证
        map.put("07", "15");
        ALL_E_DEDUCTION_MAP = Collections.unmodifiableMap(map);
    }

    private AllEDeductionConstant() {
    }
}
