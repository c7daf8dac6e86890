/*
 * Disable operation plugin for portrait configurations that disables their rules in the rule
 * engine when the operation's transaction begins. An empty result or a resultCode of 500 cancels
 * the operation, logs the entity numbers and any engine message, and throws a generic localized
 * business exception. onPreparePropertys makes bizscene, the condition tag and rulenumber
 * available to the service.
 */
package kd.tdc.tlmg.opplugin.web.portraitconfig;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;

/**
 * <p>画像户籍配置-禁用插件
 *
 */
public class PortraitConfigDisableRuleOp extends HRDataBaseOp {

	/**
	 * 日志对象
	 */
	private static final Log LOG = LogFactory.getLog(PortraitConfigDisableRuleOp.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		List<String> fieldKeys = args.getFieldKeys();
		// These fields are added so the service receives them loaded on the entities it disables.
		fieldKeys.addAll(Lists.newArrayList("bizscene", "ruleconditions_tag", "rulenumber"));
		args.setFieldKeys(fieldKeys);
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);

		PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
		DynamicObject[] dataEntities = args.getDataEntities();
		// 禁用规则引擎中的规则
		Map<String, Object> result = configApplicationService.disablePortraitConfigRule(dataEntities);
		// Unlike delete, an empty result counts as a failure here. showErrorNotification throws,
		// so the resultCode read below is reached only with a non-empty result.
		if (CollectionUtils.isEmpty(result)) {
			args.setCancelOperation(true);
			this.logErrorMsg(dataEntities, "");
			this.showErrorNotification();
		}

		Integer resultCode = (Integer) result.get("resultCode");
		// Any resultCode other than 500 is treated as success, and the disable proceeds.
		if (resultCode == 500) {
			args.setCancelOperation(true);
			String errorMsg = (String) result.get("errorMsg");
			this.logErrorMsg(dataEntities, errorMsg);
			this.showErrorNotification();
		}

	}

	/**
	 * Chooses between two log formats: without an engine message, only the numbers of the entities
	 * in the batch are logged.
	 */
	private void logErrorMsg(DynamicObject[] dataEntities, String errorMsg){

		String[] configNumbers = Arrays.stream(dataEntities).map(dataEntity ->
				dataEntity.getString("number")).toArray(String[]::new);

		if(HRStringUtils.isEmpty(errorMsg)){
			String errStr = MessageFormat.format("PortraitConfigDisableRuleOp.beginOperationTransaction(): fail to save portrait config rule in the Rule Engine. "
					+ "the entity numbers are {0}", Arrays.toString(configNumbers));
			LOG.error(errStr);
		} else {
			String errStr = MessageFormat.format("PortraitConfigDisableRuleOp.beginOperationTransaction(): fail to save portrait config rule in the Rule Engine, "
					+ "the entity numbers are {0}, the error msg is {1}", Arrays.toString(configNumbers), errorMsg);
			LOG.error(errStr);
		}

	}

	private void showErrorNotification(){
		String showMsg = ResManager.loadKDString("操作失败，请稍后再试或联系管理员。", "PortraitConfigDisableRuleOp_0",
				"tdc-tlmg-opplugin");
		// Throwing KDBizException aborts the operation with the localized message; the method
		// never returns normally.
		throw new KDBizException(showMsg);
	}

}
