/*
 * Looks up an entity's archive entity from the bill_archive setting, and moves archived bills back
 * one at a time. For each bill it copies every property of the archived record into a new record
 * of the live entity, saves it, then deletes the archived one.
 */
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * Archived bills: old bills of an entity are moved to its archive entity (setting "bill_archive",
 * key the entity, value the archive entity) and can be fetched back.
 */
public class BillArchiveHelper {

    /** The archive entity of an entity, or null when it has none. */
    public static String getArchiveEnetity(String entity) {
        return ImcConfigUtil.getValue("bill_archive", entity);
    }

    /** Moves these bills from the archive entity back to the entity; how many were moved. */
    public static int revoke(String entity, String archiveEntity, List<Long> ids) {
        // Counts only the bills actually moved, so ids that are no longer archived lower the
        // result. For example, three ids of which one is missing give 2.
        int count = 0;
        for (Long id : ids) {
            DynamicObject archived = BusinessDataServiceHelper.loadSingle(id, archiveEntity);
            // An id missing from the archive entity is skipped silently rather than failing the
            // whole list.
            if (archived == null) {
                continue;
            }
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
            // Copies by property name from the archive type, so the live entity is expected to
            // have every property the archive entity has, the id included.
            archived.getDynamicObjectType().getPropertyNames().forEach(name -> bill.set(name, archived.get(name)));
            // The bill is saved before the archive row is deleted, so a failure in between leaves
            // the bill in both places rather than in neither. Each bill is its own save and
            // delete, so a failure part-way through the list leaves earlier bills already moved.
            SaveServiceHelper.save(new DynamicObject[]{bill});
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(archiveEntity), new Object[]{id});
            count++;
        }
        return count;
    }
}
