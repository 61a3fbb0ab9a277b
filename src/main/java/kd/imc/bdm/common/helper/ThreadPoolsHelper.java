package kd.imc.bdm.common.helper;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * The module's background thread pools; tasks run with the request context of whoever hands them over.
 */
public class ThreadPoolsHelper {

    /** Checks and fetches the files of issued all-electronic invoices after issuing. */
    public static final ThreadPool checkAllEInvoiceFileThreadPool = ThreadPools.newFixedThreadPool("sim-checkAllEInvoiceFile", 4);
}
