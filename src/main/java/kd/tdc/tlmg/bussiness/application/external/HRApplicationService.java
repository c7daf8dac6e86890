/*
 * Reads the HR master data: employees and their position-org relations.
 */
package kd.tdc.tlmg.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: HR主数据服务
 */
public class HRApplicationService {

    /**
     * Builds a new helper for the employee entity on each call, so no state is kept between
     * lookups, and returns the one row the filters select, loading only selectFields.
     */
    public DynamicObject employeeQueryOneByFilter(String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper("hrpi_employee").queryOne(selectFields, filters);
    }

    /**
     * Same one-row lookup, against the position-org relation rows, which link an employee id to an
     * adminorg.
     */
    public DynamicObject empPosOrgRelQueryOneByQFilter(String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper("hrpi_empposorgrel").queryOne(selectFields, filters);
    }
}
