package example;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.imc.sim.common.utils.OriginalInvoiceSpiltUtil;
import kd.imc.sim.common.utils.TaxCalcUtil;

/**
 * The start: does the host's part (the request context) and calls the module on input it makes.
 */
public class Example {

    public static void main(String[] args) {
        RequestContext context = new RequestContext();
        context.setUserId("1001");
        context.setOrgId(100L);
        context.setTenantId("example-tenant");
        context.setTraceId("example-trace");
        RequestContext.set(context);

        String remark = "开具红字发票，对应正数发票代码：044031900111 号码：12345678";
        Map<String, String> blue = OriginalInvoiceSpiltUtil.parseInvoiceInfo(remark);
        System.out.println("remark: " + remark);
        System.out.println("blue invoice code: " + blue.get("originalInvoiceCode") + ", number: " + blue.get("originalInvoiceNo"));

        BigDecimal amount = new BigDecimal("1130.00");
        BigDecimal tax = TaxCalcUtil.calTax(amount, BigDecimal.ZERO, "0.13", true, 2);
        System.out.println("tax in " + amount + " at 13% (tax included): " + tax);
    }
}
