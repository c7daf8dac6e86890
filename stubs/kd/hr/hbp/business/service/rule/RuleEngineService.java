/*
 * Stand-in for the hosting platform's rule engine: policies ("brm_policy") and their rules
 * ("brm_rule") kept in the data store. Each call answers resultCode 200, or 500 with errorMsg.
 */
package kd.hr.hbp.business.service.rule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class RuleEngineService {

    private static final HRBaseServiceHelper POLICY_HELPER = new HRBaseServiceHelper("brm_policy");

    private static final HRBaseServiceHelper RULE_HELPER = new HRBaseServiceHelper("brm_rule");

    /**
     * Saves a rule under its policy, creating the policy when absent and updating a rule of the
     * same number.
     */
    public static Map<String, Object> saveRule(Map<String, Object> params) {
        String ruleNumber = (String) params.get("ruleNumber");
        if (HRStringUtils.isEmpty(ruleNumber)) {
            return result(500, "the rule number is empty");
        }
        QFilter[] byPolicyNumber = {new QFilter("number", "=", params.get("policyNumber"))};
        DynamicObject policy = POLICY_HELPER.queryOne("id", byPolicyNumber);
        if (policy == null) {
            policy = new DynamicObject();
            policy.set("number", params.get("policyNumber"));
            policy.set("name", params.get("policyName"));
            POLICY_HELPER.save(new DynamicObject[]{policy});
        }
        DynamicObject rule = RULE_HELPER.queryOne("id", new QFilter[]{new QFilter("number", "=", ruleNumber)});
        rule = rule == null ? new DynamicObject() : rule;
        rule.set("number", ruleNumber);
        rule.set("name", params.get("ruleName"));
        rule.set("policy", policy);
        rule.set("condition", params.get("ruleConditionValue"));
        rule.set("result", params.get("ruleResultValue"));
        rule.set("enable", Boolean.TRUE.equals(params.get("isRuleEnable")) ? "1" : "0");
        RULE_HELPER.save(new DynamicObject[]{rule});
        return result(200, null);
    }

    public static Map<String, Object> enableRules(List<String> ruleNumbers) {
        return changeRules(ruleNumbers, "1");
    }

    public static Map<String, Object> disableRules(List<String> ruleNumbers) {
        return changeRules(ruleNumbers, "0");
    }

    public static Map<String, Object> deleteRules(List<String> ruleNumbers) {
        return changeRules(ruleNumbers, null);
    }

    /**
     * Sets the enable flag of the rules, or deletes them when it is null; nothing changes when a
     * number is empty or unknown.
     */
    private static Map<String, Object> changeRules(List<String> ruleNumbers, String enable) {
        QFilter[] byNumbers = {new QFilter("number", "in", ruleNumbers)};
        DynamicObject[] rules = RULE_HELPER.query("id,number", byNumbers);
        Set<String> found = Arrays.stream(rules).map(rule -> rule.getString("number")).collect(Collectors.toSet());
        for (String ruleNumber : ruleNumbers) {
            if (HRStringUtils.isEmpty(ruleNumber) || !found.contains(ruleNumber)) {
                return result(500, "rule not found: " + ruleNumber);
            }
        }
        if (enable == null) {
            RULE_HELPER.deleteByFilter(byNumbers);
            return result(200, null);
        }
        for (DynamicObject rule : rules) {
            rule.set("enable", enable);
        }
        RULE_HELPER.save(rules);
        return result(200, null);
    }

    private static Map<String, Object> result(int resultCode, String errorMsg) {
        Map<String, Object> result = new HashMap<>();
        result.put("resultCode", resultCode);
        result.put("errorMsg", errorMsg);
        return result;
    }
}
