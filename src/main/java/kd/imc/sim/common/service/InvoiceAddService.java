package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.model.BaseInvoice;

/**
 * Storing of invoices downloaded or synced from outside: a new invoice is saved, one already stored
 * only has its status brought up to date.
 */
public interface InvoiceAddService {

    /** Stores the invoice of the JSON; answers the MsgResponse as JSON text. */
    String addInvoice(JSONObject inputJson);

    /** Stores an invoice synced from the cloud; whether anything was stored. */
    boolean saveAwsInvoice(JSONObject inputJson);

    /** Saves the invoice as a new sim_vatinvoice with its derived fields; gives the saved object. */
    DynamicObject fillInfoAndSave(BaseInvoice baseInvoice, String inputInvoiceType);

    /** Brings the stored invoice's status up to that of the incoming one; gives the stored object. */
    DynamicObject updateLocalInvoiceStatus(BaseInvoice baseInvoice);

    /** For a stored red invoice, marks the blue invoice it reverses in full as fully reversed. */
    void saveBlueInvoiceStatus(DynamicObject invoice);
}
