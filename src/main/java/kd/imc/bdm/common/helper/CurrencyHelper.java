/*
 * Treats a currency as foreign when its number differs from "CNY", ignoring case; a null currency
 * counts as local.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Currencies of bills.
 */
public class CurrencyHelper {

    public static final String LOCAL_CURRENCY = "CNY";

    /** Whether a bill's currency is a foreign one; no currency means the local one. */
    public static boolean isFrom(DynamicObject currency) {
        return currency != null && !LOCAL_CURRENCY.equalsIgnoreCase(currency.getString("number"));
    }
}
