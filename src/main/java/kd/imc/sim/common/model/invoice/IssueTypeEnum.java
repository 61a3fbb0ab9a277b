/*
 * Pairs the blue and red issue types with the integers 0 and 1 that getValue returns.
 */
package kd.imc.sim.common.model.invoice;

/**
 * Blue or red invoice, by the number its issuetype holds.
 */
public enum IssueTypeEnum {
    blue(0),
    red(1);

    private final int value;

    IssueTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
