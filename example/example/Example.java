package example;

import java.math.BigDecimal;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.allele.AllEleResponseListDTO;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadRequestDTO;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadResponseDTO;
import kd.imc.sim.common.helper.redconfirm.RedConfirmDownloadHelper;
import kd.imc.sim.common.utils.OriginalInvoiceSpiltUtil;
import kd.imc.sim.common.utils.TaxCalcUtil;
import kd.imc.stubs.lqpt.TaxPlatformServer;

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

        downloadRedConfirmations();
    }

    /** The tax platform stand-in, the setting pointing at it, a red confirmation the buyer made; the seller downloads it. */
    private static void downloadRedConfirmations() {
        DynamicObject setting = BusinessDataServiceHelper.newDynamicObject("bdm_imc_config");
        setting.set("type", "bdm_lqpt");
        setting.set("key", "baseurl");
        setting.set("value", TaxPlatformServer.start());
        SaveServiceHelper.save(new DynamicObject[]{setting});
        TaxPlatformServer.addTaxpayer("91440300MA5EXAMPLE", "10114403000012345678");
        TaxPlatformServer.addRedConfirm(JSON.parseObject("{uuid:'c1',hzfpxxqrdbh:'44030024011000000001',hzqrxxztDm:'01',"
                + "xsfnsrsbh:'91440300MA5EXAMPLE',gmfnsrsbh:'91440300MA5BUYER01',lrrq:'2024-01-05 10:00:00'}"));

        SaleInfo seller = new SaleInfo();
        seller.setSaleTaxNo("91440300MA5EXAMPLE");
        AllEleRedConfirmDownLoadRequestDTO request = new AllEleRedConfirmDownLoadRequestDTO();
        request.setPage(1);
        request.setPageSize(10);
        AllEleResponseListDTO<AllEleRedConfirmDownLoadResponseDTO> heads = RedConfirmDownloadHelper.downloadRedConfirmHeadFromLqWithErrorCode(request, seller);
        heads.getData().forEach(head -> System.out.println("red confirmation " + head.getRedConfirmBillNo() + ", status " + head.getRedConfirmBillStatus()));
    }
}
