/*
 * Enables talent file cooperation rules in the rule engine when rule records are enabled.
 * beginOperationTransaction first drops entities with sub-event number TS2023032900005, then keeps
 * only those whose enable is "1" and status is "C", and passes that set to
 * syncRuleEngineToEnableEntities. A failed call, either an empty result or resultCode 500, is
 * logged and thrown as a KDBizException by logErrorMsg, without the cancel flag being set first.
 */
package kd.tdc.tlmg.opplugin.web.talentfile;

import com.google.common.collect.Lists;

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
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tlmg.bussiness.application.service.TalentFileCoopRuleApplicationService;

/**
 * @description: 合作规则启用操作插件
 */
public class TalentFileCoopRuleEnableOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(TalentFileCoopRuleEnableOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // 获取操作字段值
        List<String> fieldKeys = args.getFieldKeys();
        // subevent, enable and status must be loaded for the filters in beginOperationTransaction.
        fieldKeys.addAll(Lists.newArrayList("subevent", "number", "policyNumber", "ruleNumber", "ruleconditions_tag", "createorg", "status", "enable"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        // 过滤掉指定子事件的数据
        dataEntities = Arrays.stream(dataEntities).
                filter(entity -> !entity.getString("subevent.number").equals("TS2023032900005")).toArray(DynamicObject[]::new);
        // For example, an entity with enable "1" and status "C" is sent, while one with enable "1"
        // and status "A" is not sent to the rule engine.
        DynamicObject[] entities = Arrays.stream(dataEntities).filter(
                entity -> entity.get("enable").equals("1")&&entity.get("status").equals("C")
        ).toArray(DynamicObject[]::new);
        // When no entity qualifies, no rule engine call is made and the operation continues.
        if (HRArrayUtils.isEmpty(entities)) {
            return;
        }
        syncRuleEngineToEnableEntities(entities);
    }

    /**
     * @description: 同步规则引擎启用
     */
    private void syncRuleEngineToEnableEntities(DynamicObject[] entities) {
        TalentFileCoopRuleApplicationService configApplicationService = new TalentFileCoopRuleApplicationService();
        // 启用规则,传入实体
        Map<String, Object> result = configApplicationService.enablePortraitConfigRule(entities);
        // logErrorMsg always throws, so an empty result never reaches the resultCode lookup below.
        if (CollectionUtils.isEmpty(result)) {
            this.logErrorMsg(entities, "");
        }
        Integer resultCode = (Integer) result.get("resultCode");
        // Only code 500 is treated as a failure; any other code lets the operation continue.
        if (resultCode == 500) {
            String errorMsg = (String) result.get("errorMsg");
            this.logErrorMsg(entities, errorMsg);
        }
    }

    /**
     * @description: 单据错误实体标识打印日志
     */
    private void logErrorMsg(DynamicObject[] dataEntities, String errorMsg) {
        // Only the entities that passed both filters appear in the log, and the method always ends
        // by throwing.
        String[] configNumbers = Arrays.stream(dataEntities).map(p -> p.getString("number")).toArray(String[]::new);
        LOG.error("TalentFileCoopRuleSaveOp.beginOperationTransaction():fail to save coop rule to the Rule Engine." +
                        " configNumbers:{0}, errorMsg:{1}",
                configNumbers, errorMsg);
        String showMsg = ResManager.loadKDString("操作失败，请稍后再试或联系管理员。", "PortraitConfigSaveSubmitOp_0", "tdc-tlmg-opplugin");
        throw new KDBizException(showMsg);
    }

}
