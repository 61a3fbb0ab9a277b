/*
 * Carries the bill ids, the operation key and the description shown while asynchronous red-confirm
 * handling runs.
 */
package kd.imc.sim.common.dto;

/**
 * A request to handle red-confirm bills asynchronously: the bills' ids, the operation key and the
 * description the bills show while it runs.
 */
public class RedConfirmBillHandleRequest {

    private Object[] pks;
    private String opKey;
    private String opDescription;

    /**
     * Returns the same array that was set, not a copy, so changes to it are visible to every
     * holder; it is null until set.
     */
    public Object[] getPks() {
        return pks;
    }

    public void setPks(Object[] pks) {
        this.pks = pks;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }
}
