/*
 * Holds the outcome of filling invoices in on original bills, keyed by invoice code and number.
 */
package kd.imc.sim.common.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;

/**
 * The outcome of filling invoices in on original bills: per invoice (key: its code and number) what
 * each bill row got of it.
 */
public class FillInInvoiceResponseDTO {

    /**
     * Starts empty, so reading a fresh instance needs no null check, although the setter may still
     * replace it with null.
     */
    private Map<String, List<ArBillRelationExtensionDTO>> relationMap = new HashMap<>();

    public Map<String, List<ArBillRelationExtensionDTO>> getRelationMap() {
        return relationMap;
    }

    public void setRelationMap(Map<String, List<ArBillRelationExtensionDTO>> relationMap) {
        this.relationMap = relationMap;
    }
}
