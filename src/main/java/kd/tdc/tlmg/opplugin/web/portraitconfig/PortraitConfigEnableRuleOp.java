/*
 * Enable operation plugin for portrait configurations. It loads the fields the rule sync needs and
 * registers the overlap validator. When the transaction begins, it sends the enabled, status-C
 * entities to the rule engine through PortraitConfigApplicationService. An empty result or a
 * resultCode of 500 logs the entity numbers and throws a generic localized business exception,
 * which aborts the operation.
 */
package kd.tdc.tlmg.opplugin.web.portraitconfig;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;
import kd.tdc.tlmg.opplugin.validator.portraitconfig.PortraitConfigEnableRuleValidator;

/**
 * <p>画像户籍配置—启用插件
 *
 */
public class PortraitConfigEnableRuleOp extends HRDataBaseOp {

	/**
	 * 日志对象
	 */
	private static final Log LOG = LogFactory.getLog(PortraitConfigEnableRuleOp.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		List<String> fieldKeys = args.getFieldKeys();
		// status and enable drive the filter in beginOperationTransaction, and number feeds the
		// error log; the tags and rulenumber are read by the engine sync.
		fieldKeys.addAll(Lists.newArrayList("status", "enable", "number", "bizscene", "ruleconditions_tag", "ruleresults_tag", "rulenumber"));
		args.setFieldKeys(fieldKeys);
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		super.onAddValidators(args);
		// Registers PortraitConfigEnableRuleValidator, which rejects entities whose applicable
		// objects overlap another configuration of the same business scene.
		args.addValidator(new PortraitConfigEnableRuleValidator());
	}

	/**
	 * 同步数据至规则引擎
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);
		DynamicObject[] dataEntities = args.getDataEntities();
		// Only entities whose enable is "1" and whose status is "C" are synced. Example: three
		// enabled entities with statuses C, C and A result in two being sent to the engine.
		DynamicObject[] entities = Arrays.stream(dataEntities)
				.filter(entity -> entity.get("enable").equals("1") && entity.get("status").equals("C"))
				.toArray(DynamicObject[]::new);

		// If none qualify, the engine is not called and the operation proceeds.
		if (HRArrayUtils.isEmpty(entities)) {
			return;
		}

		this.syncRuleEngineToEnableEntities(entities);
	}

	private void syncRuleEngineToEnableEntities(DynamicObject[] entities){

		PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
		// 调用规则引擎保存规则
		Map<String, Object> result = configApplicationService.enablePortraitConfigRule(entities);

		// An empty result is a failure. Here the operation is not marked cancelled; the exception
		// thrown by showErrorNotification aborts it instead.
		if (CollectionUtils.isEmpty(result)) {
			this.logErrorMsg(entities, "");
			this.showErrorNotification();
		}

		Integer resultCode = (Integer) result.get("resultCode");
		// Any resultCode other than 500 is treated as a successful sync.
		if (resultCode == 500) {
			String errorMsg = (String) result.get("errorMsg");
			this.logErrorMsg(entities, errorMsg);
			this.showErrorNotification();
		}
	}

	/**
	 * Logs the numbers of the synced entities, not of the whole batch, with the engine message
	 * when one is given.
	 */
	private void logErrorMsg(DynamicObject[] dataEntities, String errorMsg){

		String[] configNumbers = Arrays.stream(dataEntities).map(dataEntity ->
				dataEntity.getString("number")).toArray(String[]::new);

		if(HRStringUtils.isEmpty(errorMsg)){
			String errStr = MessageFormat.format("PortraitConfigEnableRuleOp.beginOperationTransaction(): fail to save portrait config rule in the Rule Engine. "
					+ "the entity numbers are {0}", Arrays.toString(configNumbers));
			LOG.error(errStr);
		} else {
			String err = MessageFormat.format("PortraitConfigEnableRuleOp.beginOperationTransaction(): fail to save portrait config rule in the Rule Engine, "
					+ "the entity numbers are {0}, the error msg is {1}", Arrays.toString(configNumbers), errorMsg);
			LOG.error(err);
		}

	}

	private void showErrorNotification(){
		String showMsg = ResManager.loadKDString("操作失败，请稍后再试或联系管理员。", "PortraitConfigEnableRuleOp_0",
				"tdc-tlmg-opplugin");
		// Throwing KDBizException aborts the operation with the localized message; the method
		// never returns normally.
		throw new KDBizException(showMsg);
	}

}
