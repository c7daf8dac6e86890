/*
 * Delete operation plugin for portrait configurations that keeps the rule engine and the result
 * schemes in step with the deleted records. When the transaction begins, it asks
 * PortraitConfigApplicationService to delete the rules. A resultCode of 500 cancels the operation,
 * logs the entity numbers with the engine message and throws a business exception. After the
 * transaction, it deletes the result schemes whose identifiers no configuration still holds.
 * onPreparePropertys loads the fields both steps read.
 */
package kd.tdc.tlmg.opplugin.web.portraitconfig;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;

/**
 * <p>画像户籍配置—删除插件
 *
 */
public class PortraitConfigDeleteOp extends HRDataBaseOp {

	/**
	 * 日志对象
	 */
	private static final Log LOG = LogFactory.getLog(PortraitConfigDeleteOp.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		List<String> fieldKeys = args.getFieldKeys();
		// These fields are added so they are loaded on the entities handed to the rule deletion
		// and to the scheme lookup after the transaction.
		fieldKeys.addAll(Lists.newArrayList("bizscene", "rulenumber", "strschemeid"));
		args.setFieldKeys(fieldKeys);
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);
		PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
		DynamicObject[] dataEntities = args.getDataEntities();
		// 调用规则引擎删除规则
		Map<String, Object> result = configApplicationService.deletePortraitConfigRule(dataEntities);
		// An empty result is treated as success and the delete continues; only an explicit
		// resultCode of 500 stops it.
		if (!CollectionUtils.isEmpty(result)) {
			Integer resultCode = (Integer) result.get("resultCode");
			if (resultCode == 500) {
				args.setCancelOperation(true);
				String errorMsg = (String) result.get("errorMsg");
				this.logErrorMsg(dataEntities, errorMsg);
				// showErrorNotification throws, so the error is logged first and the exception
				// then reaches the user.
				this.showErrorNotification();
			}
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		super.afterExecuteOperationTransaction(args);

		PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
		List<String> schemeIds = Arrays.stream(args.getDataEntities()).map(dataEntity ->
				dataEntity.getString("strschemeid")).collect(Collectors.toList());

		// 校验是否有其他规则使用了同一个【结果方案】
		DynamicObject[] dys = configApplicationService.queryConfigBySchemeIds("strschemeid", schemeIds);
		// 仍被其他规则使用的结果方案不删除
		if (HRArrayUtils.isNotEmpty(dys)) {
			// Example: the deleted configurations use schemes [s1, s2] and another configuration
			// still uses s2, so only [s1] is passed to batchDeleteScheme.
			schemeIds.removeAll(Arrays.stream(dys)
					.map(item -> item.getString("strschemeid"))
					.distinct()
					.collect(Collectors.toList()));
		}

		// 没有其他规则依赖的结果方案，通过识别码删除
		configApplicationService.batchDeleteScheme(schemeIds);

	}

	private void logErrorMsg(DynamicObject[] dataEntities, String errorMsg){

		// Logs every entity number in the batch together with the engine message. The message goes
		// only to the log, while the user sees the generic text.
		String[] configNumbers = Arrays.stream(dataEntities).map(dataEntity ->
				dataEntity.getString("number")).toArray(String[]::new);

		String errStr = MessageFormat.format("PortraitConfigDeleteOp.beginOperationTransaction(): fail to delete portrait config rule in the Rule Engine, "
				+ "the entity numbers are {0}, the error msg is {1}", Arrays.toString(configNumbers), errorMsg);
		LOG.error(errStr);
	}

	private void showErrorNotification(){
		String showMsg = ResManager.loadKDString("操作失败，请稍后再试或联系管理员。", "PortraitConfigDeleteOp_0",
				"tdc-tlmg-opplugin");
		// Throwing KDBizException aborts the operation with the localized message; the method
		// never returns normally.
		throw new KDBizException(showMsg);
	}

}
