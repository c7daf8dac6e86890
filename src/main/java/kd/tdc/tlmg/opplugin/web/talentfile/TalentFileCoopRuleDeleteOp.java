/*
 * Removes talent file cooperation rules from the rule engine when the rule records are deleted,
 * then deletes the portrait policies those records point to. onPreparePropertys loads policyNumber
 * and the other fields that this class and the service read. beginOperationTransaction passes all
 * entities to TalentFileCoopRuleApplicationService; a resultCode of 500 cancels the operation and
 * throws through logErrorMsg, while any other code leads to the policy cleanup through
 * ExternalApplicationService.
 */
package kd.tdc.tlmg.opplugin.web.talentfile;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentFileCoopRuleApplicationService;

/**
 * @description: 人才档案合作规则删除
 */
public class TalentFileCoopRuleDeleteOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(TalentFileCoopRuleDeleteOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // 获取操作字段值
        List<String> fieldKeys = args.getFieldKeys();
        // policyNumber is read below to find the policies to delete; the other keys are loaded for
        // the rule engine call.
        fieldKeys.addAll(Lists.newArrayList("subevent", "number", "policyNumber", "ruleNumber", "ruleconditions_tag",
                "createorg", "status", "enable"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        ExternalApplicationService externalService = new ExternalApplicationService();
        TalentFileCoopRuleApplicationService talentFileCoopRuleApplicationService = new TalentFileCoopRuleApplicationService();
        DynamicObject[] dataEntities = args.getDataEntities();
        // 从规则引擎删除合作规则
        Map<String, Object> result = talentFileCoopRuleApplicationService.deleteCoopConfigRule(dataEntities);
        // An empty result skips both the error path and the policy cleanup, so the deletion goes
        // on with no policies removed.
        if (!CollectionUtils.isEmpty(result)) {
            Integer resultCode = (Integer) result.get("resultCode");
            if (resultCode == 500) {
                // The cancel flag is set before logErrorMsg throws, so the operation is stopped by
                // both the flag and the exception.
                args.setCancelOperation(true);
                String errorMsg = (String) result.get("errorMsg");
                logErrorMsg(dataEntities, errorMsg);
            } else{
                // 规则引擎删除成功后,删除对应的画像策略
                Set<String> policyNumberSet = Arrays.stream(dataEntities).map(dataEntity ->
                        dataEntity.getString("policyNumber")).collect(Collectors.toSet());
                // 查询策略
                DynamicObject[] policyDys = externalService.queryPortraitPolicy(policyNumberSet);
                // When no policy matches the numbers, nothing is deleted and the operation
                // continues.
                if (HRArrayUtils.isNotEmpty(policyDys)) {
                    List<Long> policyIds = Arrays.stream(policyDys).map(policyDy -> policyDy.getLong("id")).collect(Collectors.toList());
                    externalService.deletePolicy(policyIds);
                }
            }
        }
    }

    /**
     * @description: 单据错误实体标识打印日志
     */
    private void logErrorMsg(DynamicObject[] dataEntities, String errorMsg) {
        // Logs the numbers of every entity in the batch and then always throws, so this method
        // never returns normally.
        String[] configNumbers = Arrays.stream(dataEntities).map(p -> p.getString("number")).toArray(String[]::new);
        LOG.error("TalentFileCoopRuleDeleteOp.beginOperationTransaction():fail to delete coop rule from the Rule Engine." +
                        " configNumbers:{0}, errorMsg:{1}",
                configNumbers, errorMsg);
        // Uses the same localized message key as PortraitConfigSaveSubmitOp, so both show the same
        // text to the user.
        String showMsg = ResManager.loadKDString("操作失败，请稍后再试或联系管理员。", "PortraitConfigSaveSubmitOp_0", "tdc-tlmg-opplugin");
        throw new KDBizException(showMsg);
    }

}
