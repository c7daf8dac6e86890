/*
 * Stand-in for the hosting platform's permission service: admin orgs granted per app, entity and
 * permission item, kept in the data store ("perm_adminorg").
 */
package kd.hr.hbp.business.service.perm;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPermissionService {

    private static final HRBaseServiceHelper GRANT_HELPER = new HRBaseServiceHelper("perm_adminorg");

    public static void grantAdminOrg(String appId, String entityNumber, String permItemId, long adminOrgId) {
        DynamicObject grant = new DynamicObject();
        grant.set("app", appId);
        grant.set("entity", entityNumber);
        grant.set("permitem", permItemId);
        grant.set("adminorg", adminOrgId);
        GRANT_HELPER.save(new DynamicObject[]{grant});
    }

    /**
     * The granted admin org ids; an empty set when none is granted.
     */
    public static Set<Long> getAdminOrgIds(String appId, String entityNumber, String permItemId) {
        DynamicObject[] grants = GRANT_HELPER.query("adminorg", new QFilter[]{new QFilter("app", "=", appId),
                new QFilter("entity", "=", entityNumber), new QFilter("permitem", "=", permItemId)});
        return Arrays.stream(grants).map(grant -> grant.getLong("adminorg")).collect(Collectors.toSet());
    }
}
