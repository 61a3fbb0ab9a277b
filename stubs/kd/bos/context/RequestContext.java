/* Host platform stand-in: the request context of the current thread (user, org, tenant, trace). */
package kd.bos.context;

import kd.bos.url.UrlService;

public class RequestContext {

    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private String userId = "0";
    private String userName = "";
    private long orgId;
    private String tenantId = "";
    private String traceId = "";
    private String accountId = "";

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    /** A copy of the context made the current thread's (a background task takes its caller's context). */
    public static RequestContext copyAndSet(RequestContext context) {
        RequestContext copy = new RequestContext();
        copy.userId = context.userId;
        copy.userName = context.userName;
        copy.orgId = context.orgId;
        copy.tenantId = context.tenantId;
        copy.traceId = context.traceId;
        copy.accountId = context.accountId;
        set(copy);
        return copy;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * No setter exists, so the user name and account id stay empty in this stub, whereas the
     * platform's context gives the signed-in user's.
     */
    public String getUserName() {
        return userName;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getAccountId() {
        return accountId;
    }

    /** The host's address as the client reached it, ending in "/" (the stand-in host's own URL). */
    public String getClientFullContextPath() {
        return UrlService.getDomainContextUrl() + "/";
    }
}
