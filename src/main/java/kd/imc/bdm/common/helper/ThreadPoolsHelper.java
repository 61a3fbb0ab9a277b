package kd.imc.bdm.common.helper;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * The module's background thread pools; tasks run with the request context of whoever hands them over.
 */
public class ThreadPoolsHelper {

    /** Checks and fetches the files of issued all-electronic invoices after issuing. */
    public static final ThreadPool checkAllEInvoiceFileThreadPool = ThreadPools.newFixedThreadPool("sim-checkAllEInvoiceFile", 4);

    /** Hands issued invoices to the receiving module (rim). */
    public static final ThreadPool invokeRimSaveInvoiceThreadPool = ThreadPools.newFixedThreadPool("sim-invokeRimSaveInvoice", 4);

    /** Writes issued invoices back to their bills and calls their business systems back. */
    public static final ThreadPool issueEndWriteBackThreadPool = ThreadPools.newFixedThreadPool("sim-issueEndWriteBack", 4);

    /** The other steps after an invoice is stored: mail and SMS, reissue marks, titles and goods kept, checks. */
    public static final ThreadPool issueEndAsyncThreadPool = ThreadPools.newFixedThreadPool("sim-issueEndAsync", 4);
}
