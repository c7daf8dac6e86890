/*
 * Application service of the talent roster.
 */
package kd.tdc.tlmg.bussiness.application.service;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 人才管理应用服务
 */
public class TalentManageApplicationService {

    /**
     * 按条件删除人员名册
     */
    public void deleteImportEmployeeByFilter(QFilter[] filters) {
        new HRBaseServiceHelper("tlmg_talentfile").deleteByFilter(filters);
    }
}
