/*
 * Checks the red-confirmation download helper against the stubbed tax platform. Each test resets
 * the host, starts the stub servers and seeds taxpayer S1 with five confirmations. It then pages
 * seller-side heads, queries the buyer side, fetches one bill's detail, and reads platform error
 * codes back from the response objects. The helper is reached only through its static
 * WithErrorCode methods, so a failure shows up as an errcode and description on the response.
 */
package kd.imc.sim.common.helper.redconfirm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.common.dto.allele.AllEleResponseListDTO;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.bdm.lqpt.model.request.base.redconfirmdownload.RedConfirmDetailRequest;
import kd.imc.bdm.lqpt.model.response.base.redconfirmdownload.RedConfirmDetailResponse;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadRequestDTO;
import kd.imc.sim.common.dto.allele.redconfirm.AllEleRedConfirmDownLoadResponseDTO;
import kd.imc.stubs.lqpt.TaxPlatformServer;
import testsupport.Host;
import testsupport.TaxServers;

class RedConfirmDownloadHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        TaxServers.start();
        TaxPlatformServer.addTaxpayer("S1", "D1");
        // Of the five, u1 to u3 name S1 as seller inside January, u4 falls in February and so
        // outside the query window, and u5 names S1 as buyer; only u1 carries a blue-invoice
        // special type.
        confirm("u1", "S1", "B1", "2024-01-05 10:00:00", "14");
        confirm("u2", "S1", "B2", "2024-01-06 10:00:00", null);
        confirm("u3", "S1", "B1", "2024-01-07 10:00:00", null);
        confirm("u4", "S1", "B1", "2024-02-07 10:00:00", null);
        confirm("u5", "X9", "S1", "2024-01-08 10:00:00", null);
    }

    /**
     * Registers one confirmation in the platform's own field names; the bill number and red
     * invoice number are built as NO- and RED- plus the uuid, so assertions can trace a result
     * back to its source.
     */
    private static void confirm(String uuid, String seller, String buyer, String enterDate, String blueSpecialType) {
        JSONObject confirm = new JSONObject();
        confirm.put("uuid", uuid);
        confirm.put("hzfpxxqrdbh", "NO-" + uuid);
        confirm.put("hzqrxxztDm", "01");
        confirm.put("xsfnsrsbh", seller);
        confirm.put("xsfmc", "销方" + seller);
        confirm.put("gmfnsrsbh", buyer);
        confirm.put("lrrq", enterDate);
        confirm.put("hzfphm", "RED-" + uuid);
        confirm.put("lzfpTdyslxDm", blueSpecialType);
        TaxPlatformServer.addRedConfirm(confirm);
    }

    /**
     * Every query covers 2024-01-01 to 2024-01-31 with two heads a page; identity is passed
     * through as given, and the seller info carries the queried tax number.
     */
    private static AllEleResponseListDTO<AllEleRedConfirmDownLoadResponseDTO> download(String taxNo, String identity, int page) {
        AllEleRedConfirmDownLoadRequestDTO request = new AllEleRedConfirmDownLoadRequestDTO();
        request.setIdentity(identity);
        request.setStartDate("2024-01-01");
        request.setEndDate("2024-01-31");
        request.setPage(page);
        request.setPageSize(2);
        SaleInfo saleInfo = new SaleInfo();
        saleInfo.setSaleTaxNo(taxNo);
        saleInfo.setSaleName("销方" + taxNo);
        return RedConfirmDownloadHelper.downloadRedConfirmHeadFromLqWithErrorCode(request, saleInfo);
    }

    private static List<String> uuids(AllEleResponseListDTO<AllEleRedConfirmDownLoadResponseDTO> response) {
        return response.getData().stream().map(AllEleRedConfirmDownLoadResponseDTO::getGovRedConfirmBillUuid).collect(Collectors.toList());
    }

    @Test
    void headsDownloadedByPageAndOneBillsDetail() {
        AllEleResponseListDTO<AllEleRedConfirmDownLoadResponseDTO> first = download("S1", "0", 1);
        assertTrue(first.getSuccess());
        assertEquals(List.of("u1", "u2"), uuids(first));
        // The total counts every match, not just this page: u1, u2 and u3, which fills two pages
        // at size 2.
        assertEquals(3, first.getTotalElement());
        // The platform's type code 14 comes back as E14.
        assertEquals("E14", first.getData().get(0).getSpecialType());
        assertEquals("NO-u1", first.getData().get(0).getRedConfirmBillNo());
        assertEquals(List.of("u3"), uuids(download("S1", "0", 2)));

        RedConfirmDetailRequest detail = new RedConfirmDetailRequest();
        detail.setNsrsbh("S1");
        detail.setUuid("u2");
        AllEleResponseListDTO<RedConfirmDetailResponse> response = RedConfirmDownloadHelper.queryRedConfirmDetailByLqWithErrorCode(detail);
        assertEquals("RED-u2", response.getData().get(0).getHzfphm());
    }

    @Test
    void buyerSideAndPlatformErrorsPassedBack() {
        // Identity 1 asks from the buyer's side, where only u5 lists S1.
        assertEquals(List.of("u5"), uuids(download("S1", "1", 1)));

        // S9 was never registered with the platform, so code 1001 is passed back with a
        // description naming that tax number.
        AllEleResponseListDTO<AllEleRedConfirmDownLoadResponseDTO> unregistered = download("S9", "0", 1);
        assertEquals("1001", unregistered.getErrcode());
        assertTrue(unregistered.getDescription().contains("S9"));

        RedConfirmDetailRequest detail = new RedConfirmDetailRequest();
        detail.setNsrsbh("S1");
        detail.setUuid("u-none");
        // An unknown uuid makes the detail query pass back code 1004.
        assertEquals("1004", RedConfirmDownloadHelper.queryRedConfirmDetailByLqWithErrorCode(detail).getErrcode());
    }
}
