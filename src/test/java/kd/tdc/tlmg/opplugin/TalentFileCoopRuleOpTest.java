/*
 * Tests the talent-file cooperation rule ops. Enable and disable switch the engine rule found by
 * ruleNumber, but only for audited rules whose sub-event is not the skipped one. Delete removes
 * the engine rule, its policy and the stored row. A failed engine call must leave policies, rules
 * and rows in place.
 */
package kd.tdc.tlmg.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationResult;
import kd.hr.hbp.business.service.rule.RuleEngineService;

public class TalentFileCoopRuleOpTest extends OpTestCase {

    private static final String COOP_RULE = "tlmg_talentfilecooprule";

    /** A cooperation rule; its engine rule exists only when engineRule is set. */
    private static DynamicObject coopRule(String number, String subEvent, String status, String enable,
                                          boolean engineRule) {
        // Only policyNumber and ruleNumber are saved, which is enough for the engine to hold
        // R-<number> under P-<number>. With engineRule false, any engine call naming the rule
        // fails.
        if (engineRule) {
            Map<String, Object> params = new HashMap<>();
            params.put("policyNumber", "P-" + number);
            params.put("ruleNumber", "R-" + number);
            RuleEngineService.saveRule(params);
        }
        return dy("number", number, "subevent", dy("number", subEvent), "policyNumber", "P-" + number,
                "ruleNumber", "R-" + number, "status", status, "enable", enable);
    }

    @Test
    public void enableSendsOnlyAuditedRulesOutsideSkippedSubEvent() {
        DynamicObject audited = coopRule("CR1", "TS1", "C", "0", true);
        // Neither has an engine rule: sending either would fail the operation.
        DynamicObject draft = coopRule("CR2", "TS1", "A", "0", false);
        // Its sub-event is the skipped one, so CR3 is enabled in the store without an engine call.
        DynamicObject skipped = coopRule("CR3", "TS2023032900005", "C", "0", false);
        OperationResult result = run("enable", COOP_RULE, OperateOption.create(), audited, draft, skipped);
        assertTrue(result.toString(), result.isSuccess());
        assertEquals("1", find("brm_rule", "number", "R-CR1").getString("enable"));
        // CR3 ends up enabled even though its rule is absent from the engine.
        assertEquals("1", find(COOP_RULE, "number", "CR3").getString("enable"));
    }

    @Test
    public void disableTurnsRuleOffAndSkipsSubEvent() {
        DynamicObject rule = coopRule("CR1", "TS1", "C", "1", true);
        // The engine rule is turned on first, so the disable can be seen to change it.
        RuleEngineService.enableRules(List.of("R-CR1"));
        assertTrue(run("disable", COOP_RULE, OperateOption.create(), rule).isSuccess());
        assertEquals("0", find("brm_rule", "number", "R-CR1").getString("enable"));
        // A rule on the skipped sub-event passes disable with no engine rule at all.
        assertTrue(run("disable", COOP_RULE, OperateOption.create(),
                coopRule("CR3", "TS2023032900005", "C", "1", false)).isSuccess());
    }

    @Test
    public void deleteRemovesRuleAndPolicy() {
        DynamicObject rule = coopRule("CR1", "TS1", "C", "1", true);
        // Stored first, so delete has a row to remove.
        store(COOP_RULE, rule);
        assertTrue(run("delete", COOP_RULE, OperateOption.create(), rule).isSuccess());
        assertNull(find("brm_rule", "number", "R-CR1"));
        assertNull(find("brm_policy", "number", "P-CR1"));
        assertNull(find(COOP_RULE, "number", "CR1"));
    }

    @Test
    public void deleteEngineFailureKeepsPolicies() {
        DynamicObject synced = coopRule("CR1", "TS1", "C", "1", true);
        DynamicObject unsynced = coopRule("CR2", "TS1", "C", "1", false);
        store(COOP_RULE, synced, unsynced);
        // CR2 has no engine rule, so the engine delete fails for the whole selection.
        assertFalse(run("delete", COOP_RULE, OperateOption.create(), synced, unsynced).isSuccess());
        // CR1's policy, engine rule and stored row all survive the failed delete.
        assertNotNull(find("brm_policy", "number", "P-CR1"));
        assertNotNull(find("brm_rule", "number", "R-CR1"));
        assertNotNull(find(COOP_RULE, "number", "CR1"));
    }
}
