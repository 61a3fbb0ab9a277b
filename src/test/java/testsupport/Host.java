/*
 * Sets up tests: reset() installs a request context for USER_ID, ORG_ID and a fixed tenant, and
 * empties the data store, cache and metadata; object() and save() build entity records from
 * name/value pairs in one call. Tests call reset() first, since records and settings otherwise
 * carry over between tests.
 */
package testsupport;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Test setup of the host stand-in: request context, empty store and cache, records saved in one call. */
public final class Host {

    public static final long USER_ID = 1001L;
    /**
     * Org of reset()'s context, also used by tests as the default org of invoices and sellers.
     */
    public static final long ORG_ID = 100L;

    private Host() {
    }

    public static void reset() {
        // A new context replaces any set by a test, such as another tenant id.
        RequestContext context = new RequestContext();
        context.setUserId(String.valueOf(USER_ID));
        context.setOrgId(ORG_ID);
        context.setTenantId("test-tenant");
        context.setTraceId("test-trace");
        RequestContext.set(context);
        DataStore.reset();
        CacheFactory.reset();
        MetadataDao.reset();
    }

    /** A new object of the entity with the given name/value pairs set. */
    public static DynamicObject object(String entity, Object... nameValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // nameValues alternate a String name and its value; an odd count makes the last name read
        // past the end of the array.
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        return obj;
    }

    /** As object, then saved (it gets its id). */
    public static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject obj = object(entity, nameValues);
        // Tests read getPkValue() from the returned object, so this same instance must receive the
        // id.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
