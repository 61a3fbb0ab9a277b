package kd.imc.sim.common.dto;

/**
 * The outcome of a check on bills or invoices that found something to report. The special-goods
 * remark checks that gave it are stopped and give none.
 */
public class ErrorMsgDTO {
}
