/*
 * Validates talent roster entries imported from employees before they are saved. First, the
 * entry's number must match an employee record that is current and has the business, data and init
 * status values shown. Second, that employee must be in the labor-relation stage the code marks as
 * in progress (1010). Third, when a permitted admin org set exists, the employee must have a
 * current position-org relation inside it. Checks run in that order, and the first two failures
 * add a fatal error and skip the remaining checks for that entity.
 */
package kd.tdc.tlmg.opplugin.validator.roster;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;

/**
 * <p>人才花名册引入员工保存校验器
 */
public class ImportEmployeeSaveValidator extends HRDataBaseValidator {

	@Override
	public void validate() {
		super.validate();
		HRApplicationService hrApplicationService = new HRApplicationService();
		ExternalApplicationService externalApplicationService = new ExternalApplicationService();
		ExtendedDataEntity[] dataEntities = this.getDataEntities();

		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject talentFileDy = dataEntity.getDataEntity();
			// All five filters are combined, so a number found only in a non-current version or
			// with another status is reported as not existing.
			QFilter qFilterId = new QFilter("empnumber", "=", talentFileDy.getString("number"));
			QFilter isCurrentVersionStatus = new QFilter("iscurrentversion", "=", "1");
			QFilter businessstatusStatus = new QFilter("businessstatus", "=", "1");
			QFilter datastatusStatus = new QFilter("datastatus", "=", "1");
			QFilter initStatus = new QFilter("initstatus", "=", "2");
			// Only id and the labor-relation status are loaded, which is all the later checks
			// read.
			DynamicObject empDy = hrApplicationService.employeeQueryOneByFilter("id,laborrelstatus", new QFilter[]{qFilterId, isCurrentVersionStatus, businessstatusStatus, datastatusStatus, initStatus});
			if(HRObjectUtils.isEmpty(empDy)){
				this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("该工号不存在，请检查并修改。", "ImportEmployeeSaveValidator_0","tdc-tlmg-opplugin"));
				continue;
			}
			// 只允许用工关系阶段为用工进行中（1010）的员工
			if(empDy.getLong("laborrelstatus.labrelstatusprd.id") != 1010l){
				this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("只可引入用工关系阶段为用工进行中的员工。", "ImportEmployeeSaveValidator_1","tdc-tlmg-opplugin"));
				continue;
			}
			// 按权限项获取有权限的行政组织
			Set<Long> adminOrgSet = externalApplicationService.getAdminOrgSetByPermItem("tlmg", "tlmg_talentfile",
					"47150e89000000ac", "affiliateadminorg");
			// When the permitted org set is empty, the permission check is skipped entirely and
			// the entry passes.
			if(!CollectionUtils.isEmpty(adminOrgSet)){
				// Passes only if a current employee-position-org relation of this employee lies in
				// one of the permitted admin orgs.
				DynamicObject queryExpDy = hrApplicationService.empPosOrgRelQueryOneByQFilter("id,adminorg,employee", new QFilter[]{new QFilter("employee", "=", empDy.getLong("id")), new QFilter("adminorg", "in", adminOrgSet),new QFilter("iscurrentversion", "=", "1")});
				if(HRObjectUtils.isEmpty(queryExpDy)){
					this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("你没有查询的权限，请联系管理员。", "ImportEmployeeSaveValidator_2","tdc-tlmg-opplugin"));
				}
			}
		}
	}
}
