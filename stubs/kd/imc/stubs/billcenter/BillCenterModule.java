/*
 * Stand-in for the bill centre, reached in process through DispatchServiceHelper as
 * ("sim", "BillCenterCallBackServiceImpl"). It keeps the ids of the original bills it holds locked
 * (added by addLockedBill) and unlocks them when told; it keeps the invoices it was called back for.
 */
package kd.imc.stubs.billcenter;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.servicehelper.DispatchServiceHelper;

public class BillCenterModule {

    private final Set<Long> lockedBills = ConcurrentHashMap.newKeySet();
    private final List<Object> calledBack = new CopyOnWriteArrayList<>();

    /** Installs the module's service in the host and gives the module back. */
    public static BillCenterModule register() {
        BillCenterModule module = new BillCenterModule();
        DispatchServiceHelper.register("sim", "BillCenterCallBackServiceImpl", module);
        return module;
    }

    /** An original bill the bill centre holds locked (it pushed the bill and waits for it). */
    public void addLockedBill(Long billId) {
        lockedBills.add(billId);
    }

    public boolean isLocked(Long billId) {
        return lockedBills.contains(billId);
    }

    public void dealUnLockBillMethod(List<Long> billIds) {
        lockedBills.removeAll(billIds);
    }

    /** Called back for an invoice of a bill it pushed. */
    public void callback(Object invoiceId) {
        calledBack.add(invoiceId);
    }

    public List<Object> calledBack() {
        return calledBack;
    }
}
