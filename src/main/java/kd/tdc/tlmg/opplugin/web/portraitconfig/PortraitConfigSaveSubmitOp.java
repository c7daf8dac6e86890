/*
 * Pushes a talent portrait configuration to the rule engine during save or submit, but only when
 * the operation option isformoperate is "1". onPreparePropertys loads the fields that
 * syncSaveToRuleEngine reads later, so they are filled on the data entities.
 * beginOperationTransaction calls syncSaveToRuleEngine, which builds a parameter map from the
 * first entity and hands it to PortraitConfigApplicationService. An empty result or a resultCode
 * of 500 is logged and turned into a KDBizException, which aborts the operation inside its
 * transaction.
 */
package kd.tdc.tlmg.opplugin.web.portraitconfig;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;

/**
 * @description:人才画像配置保存
 */
public class PortraitConfigSaveSubmitOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(PortraitConfigSaveSubmitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // 获取操作字段值
        List<String> fieldKeys = args.getFieldKeys();
        // Without these keys the entities may lack status, enable, bizscene and the rule tag
        // fields that syncSaveToRuleEngine reads.
        fieldKeys.addAll(Lists.newArrayList("status", "enable","number", "bizscene", "ruleconditions_tag", "ruleresults_tag", "rulenumber"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // 获取实体数据
        DynamicObject[] dataEntities = args.getDataEntities();
        // 是否单据操作
        OperateOption option = this.getOption();
        // Defaults to "0" when the variable is absent, so callers that do not set it skip the rule
        // engine sync entirely.
        String isFormOperate = option.getVariableValue("isformoperate", "0");
        if (HRStringUtils.equals(isFormOperate, "1")) {
            // 同步规则引擎
            this.syncSaveToRuleEngine(dataEntities);
        }
    }

    /**
     * @description: 保存至规则引擎
     */
    private void syncSaveToRuleEngine(DynamicObject[] dataEntities) {
        PortraitConfigApplicationService configApplicationService = new PortraitConfigApplicationService();
        // Only the first entity is synced; any further entities in the batch add only their
        // numbers to the error log.
        DynamicObject dataEntity = dataEntities[0];
        String ruleNumber = dataEntity.getString("rulenumber");
        String configNumber = dataEntity.getString("number");
        String ruleConditionValue = dataEntity.getString("ruleconditions_tag");
        String ruleResultValue = dataEntity.getString("ruleresults_tag");
        DynamicObject bizSceneObj = dataEntity.getDynamicObject("bizscene");
        // The business scene name and number feed both the policy name and the policy number, so
        // the policy is derived from the scene rather than from the configuration.
        String bizSceneName = HRDyObjectPropUtil.getName(bizSceneObj);
        String bizSceneNumber = HRDyObjectPropUtil.getString(bizSceneObj, "number");
        Map<String, Object> saveRuleParams = Maps.newHashMap();
        saveRuleParams.put("policyName", configApplicationService.buildPolicyName(bizSceneNumber, bizSceneName));
        saveRuleParams.put("policyNumber", configApplicationService.buildPolicyNumber(bizSceneNumber));
        saveRuleParams.put("ruleName", configNumber);
        saveRuleParams.put("ruleNumber", ruleNumber);
        saveRuleParams.put("ruleConditionValue", ruleConditionValue);
        saveRuleParams.put("ruleResultValue", ruleResultValue);
        // The id is sent as a decimal string, e.g. 123 becomes "123".
        saveRuleParams.put("id", String.valueOf(dataEntity.getLong("id")));
        saveRuleParams.put("bizSceneNumber", bizSceneNumber);
        String status = dataEntity.getString("status");
        boolean isAudit = "C".equals(status);
        String enable = dataEntity.getString("enable");
        boolean isEnable = "1".equals(enable);
        // True only when both hold: status "C" with enable "1" gives true, while status "A" with
        // enable "1", or status "C" with enable "0", gives false.
        saveRuleParams.put("isRuleEnable", isAudit&&isEnable);

        // 保存规则至规则引擎
        Map<String, Object> saveResult = configApplicationService.savePortraitConfigRuleToRuleEngine(saveRuleParams);
        // showErrorNotification always throws, so an empty result never reaches the resultCode
        // lookup below.
        if (CollectionUtils.isEmpty(saveResult)) {
            this.logErrorMsg(dataEntities, "");
            this.showErrorNotification();
        }
        Integer resultCode = (Integer) saveResult.get("resultCode");
        // 保存规则出现异常
        if (resultCode == 500) {
            String errorMsg = String.valueOf(saveResult.get("errorMsg"));
            this.logErrorMsg(dataEntities, errorMsg);
            this.showErrorNotification();
        }
    }

    /**
     * @description: 单据错误实体标识打印日志
     */
    private void logErrorMsg(DynamicObject[] dataEntities, String errorMsg) {
        // Collects the number of every entity in the batch, not just the first one synced, so the
        // log shows the whole batch.
        String[] configNumbers = Arrays.stream(dataEntities).map(p -> p.getString("number")).toArray(String[]::new);
        String errStr = "PortraitConfigSaveSubmitOp.beginOperationTransaction(): fail to save portrait config rule to the Rule Engine, the entity numbers are {0}, the error msg is {1}";
        // For numbers A1 and A2 and message "timeout", the text ends "the entity numbers are [A1,
        // A2], the error msg is timeout".
        errStr = MessageFormat.format(errStr, Arrays.toString(configNumbers), errorMsg);
        LOG.error(errStr, errorMsg);
    }

    /**
     * @description: 操作失败异常提示
     */
    private void showErrorNotification() {
        // The localized text is loaded by resource key from the tdc-tlmg-opplugin project; the
        // thrown KDBizException stops the operation.
        String showMsg = ResManager.loadKDString("操作失败，请稍后再试或联系管理员。", "PortraitConfigSaveSubmitOp_0", "tdc-tlmg-opplugin");
        throw new KDBizException(showMsg);
    }


}
