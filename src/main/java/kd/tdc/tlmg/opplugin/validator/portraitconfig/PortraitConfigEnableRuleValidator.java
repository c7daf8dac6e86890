/*
 * Checks, before portrait configurations are enabled, that none of the selected configurations has
 * applicable objects that overlap another configuration of the same business scene. It reads each
 * selected entity's business scene number and loads the already-enabled configurations for those
 * scenes once through PortraitConfigApplicationService. Both the loaded and the selected
 * configurations are then grouped by scene number. Each selection that is not yet enabled is
 * compared with its peers and with the enabled ones, and every overlap the service reports becomes
 * a fatal error on that entity.
 */
package kd.tdc.tlmg.opplugin.validator.portraitconfig;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;

/**
 * <p>画像户籍配置启用校验
 *
 */
public class PortraitConfigEnableRuleValidator extends HRDataBaseValidator {

	@Override
	public void validate() {
		super.validate();

		PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		// 获取业务场景，用于查询已启用的其他数据
		List<String> bizSceneNumbers = Arrays.stream(dataEntities)
				.map(dataEntity -> HRDyObjectPropUtil.getString(dataEntity.getDataEntity().getDynamicObject("bizscene"), "number")).collect(Collectors.toList());
		// 查询业务场景中，已启用的画像户籍规则及条件配置数据
		DynamicObjectCollection configCollection = configApplicationService.queryEnablePortraitConfig(bizSceneNumbers);
		// 构建将配置数据按照业务场景number分组的map
		Map<String, List<DynamicObject>> queryConfigMap = configCollection.stream()
				.collect(Collectors.groupingBy(config -> config.getString("bizscene.number")));

		// 构建将勾选的配置数据按照业务场景number分组的map
		Map<String, List<DynamicObject>> selectConfigMap = Arrays.stream(dataEntities)
				.map(ExtendedDataEntity::getDataEntity).collect(Collectors.groupingBy(config ->
						HRDyObjectPropUtil.getString(config.getDynamicObject("bizscene"), "number")));

		for (ExtendedDataEntity dataEntity : dataEntities) {

			DynamicObject configEntity = dataEntity.getDataEntity();
			// Entities whose enable value is already "1" are skipped, so only configurations being
			// switched on are compared.
			String enable = configEntity.getString("enable");

			// 尚未启用的配置才进行校验
			if (!"1".equals(enable)) {
				String bizSceneNumber = HRDyObjectPropUtil.getString(configEntity.getDynamicObject("bizscene"), "number");

				// 需要判断的配置，当前的配置也要移出
				DynamicObjectCollection validateCollection = new DynamicObjectCollection();
				// 需要判断的配置，先添加本次勾选的启用配置数据，用于相互比较
				List<DynamicObject> selectConfigs = selectConfigMap.get(bizSceneNumber);
				// Example: A and B are selected in scene S and neither is enabled, while C is
				// already enabled in S. For A, the list becomes [B, C]: A itself is removed, B
				// stays because it is not enabled, and C is appended below.
				if (!CollectionUtils.isEmpty(selectConfigs)) {
					validateCollection.addAll(selectConfigs);
				}
				// 移除当前配置，避免自己和自己比较
				validateCollection.remove(configEntity);
				// 此处的启用是在前台勾选数据，所以面板上勾选的启用数据肯定是不需要比较的
				validateCollection.removeIf(config -> config.getString("enable").equals("1"));

				// 添加其他已启用的规则相比较
				List<DynamicObject> queryConfigs = queryConfigMap.get(bizSceneNumber);
				// Enabled configurations from the query are appended after the filtering, so they
				// are always compared even though their enable value is "1".
				if (!CollectionUtils.isEmpty(queryConfigs)) {
					validateCollection.addAll(queryConfigs);
				}

				// 校验待比较的配置中是否存在与当前配置适用对象重复的数据
				List<DynamicObject> repeatConfigCollection = configApplicationService.validateRepeatRuleConditionConfig(configEntity, validateCollection);
				// The service returns every configuration that overlaps, so one entity can collect
				// several errors.
				this.recordValidateResult(dataEntity, repeatConfigCollection);
			}
		}
	}

	/**
	 * 记录校验结果
	 */
	private void recordValidateResult(ExtendedDataEntity dataEntity, List<DynamicObject> repeatConfigCollection) {
		// Builds one localized message per duplicate from its number and name and adds it as a
		// fatal error on the entity. An empty list adds nothing and the entity passes.
		for (DynamicObject configObj : repeatConfigCollection) {
			String errorMsg = MessageFormat.format(ResManager.loadKDString("当前配置中的适用对象与【{0}】-【{1}】中的适用对象重复。", "PortraitConfigEnableValidator_0",
					"tdc-tlmg-opplugin"), configObj.getString("number"), configObj.getString("name"));
			this.addFatalErrorMessage(dataEntity, errorMsg);
		}
	}


}
