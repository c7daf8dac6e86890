/*
 * Calls into the platform services outside the app: the permission service and the portrait
 * policies of the rule engine.
 */
package kd.tdc.tlmg.bussiness.application.external;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.perm.HRPermissionService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 外部服务
 */
public class ExternalApplicationService {

    private static final HRBaseServiceHelper POLICY_HELPER = new HRBaseServiceHelper("brm_policy");

    /**
     * 按权限项获取有权限的行政组织，未授权时为空集合
     */
    public Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId, String propKey) {
        return HRPermissionService.getAdminOrgIds(appId, entityNumber, permItemId);
    }

    public DynamicObject[] queryPortraitPolicy(Set<String> policyNumbers) {
        return POLICY_HELPER.query("id,number", new QFilter[]{new QFilter("number", "in", policyNumbers)});
    }

    public void deletePolicy(List<Long> policyIds) {
        POLICY_HELPER.deleteByFilter(new QFilter[]{new QFilter("id", "in", policyIds)});
    }
}
