/*
 * Disables talent file cooperation rules in the rule engine when the rule records are disabled.
 * onPreparePropertys loads subevent and the other fields read later. beginOperationTransaction
 * drops entities whose sub-event number is TS2023032900005, sends the rest to
 * TalentFileCoopRuleApplicationService, and on an empty result or resultCode 500 sets the cancel
 * flag and throws through logErrorMsg.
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
import kd.tdc.tlmg.opplugin.web.portraitconfig.PortraitConfigDisableRuleOp;

/**
 * @description: 合作规则禁用操作插件
 */
public class TalentFileCoopRuleDisableOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(PortraitConfigDisableRuleOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // 获取操作字段值
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("subevent", "number", "policyNumber", "ruleNumber", "ruleconditions_tag",
                "createorg", "status", "enable"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        TalentFileCoopRuleApplicationService configApplicationService = new TalentFileCoopRuleApplicationService();
        DynamicObject[] dataEntities = args.getDataEntities();
        // 过滤掉指定子事件的数据
        dataEntities = Arrays.stream(dataEntities).
                filter(entity -> !entity.getString("subevent.number").equals("TS2023032900005")).toArray(DynamicObject[]::new);
        // If every entity was filtered out, the operation proceeds without any rule engine call.
        if (HRArrayUtils.isEmpty(dataEntities)) {
            return;
        }
        // 把实体数据传入规则引擎
        Map<String, Object> result = configApplicationService.disableCoopRuleConfigRule(dataEntities);
        // logErrorMsg always throws, so an empty result never reaches the resultCode lookup below.
        if (CollectionUtils.isEmpty(result)) {
            args.setCancelOperation(true);
            this.logErrorMsg(dataEntities, "");
        }
        Integer resultCode = (Integer) result.get("resultCode");
        // Only code 500 stops the operation; any other code lets it continue.
        if (resultCode == 500) {
            args.setCancelOperation(true);
            String errorMsg = (String) result.get("errorMsg");
            logErrorMsg(dataEntities, errorMsg);
        }
    }

    /**
     * @description: 单据错误实体标识打印日志
     */
    private void logErrorMsg(DynamicObject[] dataEntities, String errorMsg) {
        // Only the entities passed to the rule engine, after filtering, appear in the log.
        String[] configNumbers = Arrays.stream(dataEntities).map(p -> p.getString("number")).toArray(String[]::new);
        LOG.error("TalentFileCoopRuleSaveOp.beginOperationTransaction():fail to save coop rule to the Rule Engine." +
                        " configNumbers:{0}, errorMsg:{1}",
                configNumbers, errorMsg);
        String showMsg = ResManager.loadKDString("操作失败，请稍后再试或联系管理员。", "PortraitConfigSaveSubmitOp_0", "tdc-tlmg-opplugin");
        throw new KDBizException(showMsg);
    }
}
