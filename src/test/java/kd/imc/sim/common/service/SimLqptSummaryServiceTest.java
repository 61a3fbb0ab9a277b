/*
 * Checks SimLqptSummaryService.summaryOneTaxNo, which totals one enterprise's invoices inside an
 * issue-time filter. It keeps count, amount and tax for blue and red invoices apart. Invoices of
 * the ordinary entity and of the vehicle entity are both counted. Rows that fall outside the time
 * range, or that have special type "02", are left out.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.imc.bdm.common.util.DateUtils;
import kd.imc.sim.common.dto.summary.SummaryAmount;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import testsupport.Host;

class SimLqptSummaryServiceTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static void invoice(String entity, String saler, String buyer, String specialType, String amount, String tax, Date issueTime) {
        Host.save(entity, "salertaxno", saler, "buyertaxno", buyer, "specialtype", specialType,
                "invoiceamount", new BigDecimal(amount), "totaltax", new BigDecimal(tax), "issuetime", issueTime);
    }

    @Test
    void blueAndRedCountedApart() {
        Date today = new Date();
        invoice("sim_vatinvoice", "T46", "B", "", "100.005", "13", today);
        invoice("sim_vatinvoice", "T46", "B", "", "-50", "-6.5", today);
        invoice("sim_vatinvoice", "T46", "B", "", "0", "0", today);
        invoice("sim_vatinvoice", "T46", "B", "02", "1000", "130", today);
        invoice("sim_vatinvoice", "S", "T46", "E33", "20", "0", today);
        invoice("sim_vatinvoice", "T46", "B", "", "70", "9.1", DateUtils.addDay(today, -3));
        invoice("sim_vatinvoice_vehicles", "T46", "B", "", "200", "26", today);

        // Worked trace for a range of yesterday to today. Blue rows are 100.005/13, the vehicle
        // row 200/26, and the row that S sells to T46 with type E33 at 20/0. That gives a count of
        // 3, an amount of 320.005 shown as 320.01, and tax of 39.00. Red rows are -50/-6.5 and the
        // all-zero row, which gives a count of 2. The row from three days ago and the "02" row do
        // not count.
        SummaryAmount sum = new SimLqptSummaryService().summaryOneTaxNo(Host.object("bdm_enterprise_baseinfo", "number", "T46"),
                InvoiceQFilterUtil.getIssueTimeRangeQFilter(DateUtils.addDay(today, -1), today));
        assertEquals(3, sum.getBlueNum());
        assertEquals(new BigDecimal("320.01"), sum.getBlueAmount());
        assertEquals(new BigDecimal("39.00"), sum.getBlueTax());
        // The zero-amount row is counted as red, not blue, so the red count is 2 while the red
        // amount stays -50.00.
        assertEquals(2, sum.getRedNum());
        assertEquals(new BigDecimal("-50.00"), sum.getRedAmount());
        assertEquals(new BigDecimal("-6.50"), sum.getRedTax());
    }
}
