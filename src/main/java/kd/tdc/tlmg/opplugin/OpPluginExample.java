/*
 * The example start: puts a little sample data in the platform stand-in's store and runs each of
 * the eight jobs once through the operation runner, printing each result.
 */
package kd.tdc.tlmg.opplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.service.perm.HRPermissionService;
import kd.hr.hbp.business.service.rule.RuleEngineService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Runnable demo: each numbered step drives one operation and prints the stored rows it changes, so
 * the output shows the engine and the store after each step.
 */
public class OpPluginExample {

    /**
     * Reads alternating name/value pairs: dy("id", 1L, "number", "BS01") sets two fields. An odd
     * count throws ArrayIndexOutOfBoundsException on the last name, and a non-String name throws
     * ClassCastException.
     */
    static DynamicObject dy(Object... keyValues) {
        DynamicObject object = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            object.set((String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    /**
     * Runs the job and prints its result, then the stored rows of the shown entity.
     */
    static void run(String job, String opKey, String entityNumber, DynamicObject entity, OperateOption option,
                    String shownEntity) {
        // Always passes a one-entity array, and prints the result as returned.
        System.out.println(job + ": " + OperationServiceHelper.executeOperate(opKey, entityNumber,
                new DynamicObject[]{entity}, option));
        // With no filters, this prints the rows the helper holds for shownEntity once the job has
        // run.
        for (DynamicObject row : new HRBaseServiceHelper(shownEntity).query("*", new QFilter[0])) {
            System.out.println("  " + shownEntity + " " + row);
        }
    }

    public static void main(String[] args) {
        // Scheme 11 is stored first so that step 4 has a result scheme to remove, matched through
        // the config's strschemeid "11".
        new HRBaseServiceHelper("tlmg_resultscheme").save(new DynamicObject[]{dy("id", 11L, "name", "Key talent")});
        // Status C with enable "0" is an audited, disabled config; enable touches the engine only
        // for audited configs, so steps 2 and 3 depend on this status.
        DynamicObject config = dy("number", "PC01", "name", "R&D key talent", "status", "C", "enable", "0",
                "bizscene", dy("id", 1L, "number", "BS01", "name", "Talent review"), "ruleconditions_tag", "dept=R&D",
                "ruleresults_tag", "key talent", "rulenumber", "R-PC01", "strschemeid", "11");
        OperateOption formOperate = OperateOption.create();
        // isformoperate "1" makes save push the rule to the engine. Without it brm_rule stays
        // empty, and the later disable would fail.
        formOperate.setVariableValue("isformoperate", "1");
        run("1 save portrait configuration", "save", "tlmg_portraitconfig", config, formOperate, "brm_rule");
        run("2 enable portrait configuration", "enable", "tlmg_portraitconfig", config, OperateOption.create(), "brm_rule");
        run("3 disable portrait configuration", "disable", "tlmg_portraitconfig", config, OperateOption.create(), "brm_rule");
        // Shows tlmg_resultscheme, so the printout tells whether scheme 11 went away once its only
        // config was deleted.
        run("4 delete portrait configuration", "delete", "tlmg_portraitconfig", config, OperateOption.create(),
                "tlmg_resultscheme");

        // The cooperation rule's own save op lies outside this project; its rule is put in the engine here.
        Map<String, Object> coopRule = new HashMap<>();
        // These numbers must equal the entity's policyNumber and ruleNumber below, since the
        // cooperation ops address the engine through those fields.
        coopRule.put("policyNumber", "tlmg_coop_P1");
        coopRule.put("policyName", "Cooperation");
        coopRule.put("ruleNumber", "R-CR01");
        RuleEngineService.saveRule(coopRule);
        // Status C and a sub-event other than the one the cooperation ops skip, so enable and
        // disable reach the engine.
        DynamicObject rule = dy("number", "CR01", "subevent", dy("number", "TS2023040100001"),
                "policyNumber", "tlmg_coop_P1", "ruleNumber", "R-CR01", "status", "C", "enable", "0");
        run("5 enable cooperation rule", "enable", "tlmg_talentfilecooprule", rule, OperateOption.create(), "brm_rule");
        run("6 disable cooperation rule", "disable", "tlmg_talentfilecooprule", rule, OperateOption.create(), "brm_rule");
        // Shows brm_policy, where tlmg_coop_P1 should be gone after the delete.
        run("7 delete cooperation rule", "delete", "tlmg_talentfilecooprule", rule, OperateOption.create(), "brm_policy");

        // Employee 501 is current, with stage 1010, the labor stage ImportEmployeeOpTest treats as
        // accepted.
        new HRBaseServiceHelper("hrpi_employee").save(new DynamicObject[]{dy("id", 501L, "empnumber", "E001",
                "iscurrentversion", "1", "businessstatus", "1", "datastatus", "1", "initstatus", "2",
                "laborrelstatus", dy("labrelstatusprd", dy("id", 1010L)))});
        // Links 501 to admin org 9001, the org granted next, so the permission check passes for
        // E001.
        new HRBaseServiceHelper("hrpi_empposorgrel").save(new DynamicObject[]{dy("employee", 501L, "adminorg", 9001L,
                "iscurrentversion", "1")});
        HRPermissionService.grantAdminOrg("tlmg", "tlmg_talentfile", "47150e89000000ac", 9001L);
        OperateOption batch = OperateOption.create();
        // Both imports share batch B1.
        batch.setVariableValue("batchId", "B1");
        run("8 import employees", "save", "tlmg_talentfile", dy("number", "E001"), batch, "tlmg_talentfile");
        // No employee has number E404, so this run prints the not-found rejection.
        run("8 import employees", "save", "tlmg_talentfile", dy("number", "E404"), batch, "tlmg_talentfile");
    }
}
