/*
 * Prepares tax-side tests. start empties both servers, then saves their base URLs and the JR01
 * number as bdm_imc_config rows. seller saves a base-info row with the tax number and city, links
 * it to the org in an enterprise-info row, and gives back that second row.
 */
package testsupport;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.stubs.allele.EInvoiceServer;
import kd.imc.stubs.lqpt.TaxPlatformServer;

/** The tax platform and e-invoice service stand-ins, empty, with the settings pointing at them; a seller's records. */
public final class TaxServers {

    private TaxServers() {
    }

    public static void start() {
        // Resetting before start means a server left running by an earlier test begins empty.
        TaxPlatformServer.reset();
        EInvoiceServer.reset();
        Host.save("bdm_imc_config", "type", "bdm_lqpt", "key", "baseurl", "value", TaxPlatformServer.start());
        Host.save("bdm_imc_config", "type", "bdm_lqpt", "key", "jrdwptbh", "value", "JR01");
        Host.save("bdm_imc_config", "type", "bdm_allele", "key", "baseurl", "value", EInvoiceServer.start());
    }

    /** A seller of the org: base info (tax number, tax-platform channel "1"/"2"/"", city 4403) and enterprise info; gives the latter. */
    public static DynamicObject seller(String taxNo, long orgId, String lqptChannel) {
        DynamicObject baseInfo = Host.save("bdm_enterprise_baseinfo", "number", taxNo, "name", "销方" + taxNo,
                "lqptchannel", lqptChannel, "sydwptbh", "SY01", "tax_city", Host.object("bd_admindivision", "number", "4403"));
        // The enterprise row refers to the base-info object saved just above and to the org by its
        // id.
        return Host.save("bdm_enterprise_info", "org", orgId, "epinfo", baseInfo, "djxh", "");
    }
}
