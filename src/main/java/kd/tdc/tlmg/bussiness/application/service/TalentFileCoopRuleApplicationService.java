/*
 * Application service of the talent-file cooperation rules: enables, disables and deletes their
 * rules in the rule engine by each rule's ruleNumber.
 */
package kd.tdc.tlmg.bussiness.application.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.rule.RuleEngineService;

/**
 * @description: 人才档案合作规则应用服务
 */
public class TalentFileCoopRuleApplicationService {

    public Map<String, Object> enablePortraitConfigRule(DynamicObject[] entities) {
        return RuleEngineService.enableRules(PortraitConfigApplicationService.getRuleNumbers(entities, "ruleNumber"));
    }

    public Map<String, Object> disableCoopRuleConfigRule(DynamicObject[] entities) {
        return RuleEngineService.disableRules(PortraitConfigApplicationService.getRuleNumbers(entities, "ruleNumber"));
    }

    public Map<String, Object> deleteCoopConfigRule(DynamicObject[] entities) {
        return RuleEngineService.deleteRules(PortraitConfigApplicationService.getRuleNumbers(entities, "ruleNumber"));
    }
}
