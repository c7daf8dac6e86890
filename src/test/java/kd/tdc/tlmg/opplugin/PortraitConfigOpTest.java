/*
 * Tests the portrait configuration ops end to end. Save pushes each rule to the engine under a
 * policy named after its scene. Enable and disable call the engine only for audited configs, and
 * enable refuses repeated conditions within one scene. Delete removes rules, plus result schemes
 * that no remaining config uses. Engine state is read back as brm_rule and brm_policy rows.
 */
package kd.tdc.tlmg.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationResult;

public class PortraitConfigOpTest extends OpTestCase {

    private static final String CONFIG = "tlmg_portraitconfig";

    /**
     * Scene BS01 maps to policy tlmg_portrait_BS01.
     */
    private static final DynamicObject SCENE = dy("id", 1L, "number", "BS01", "name", "Review");

    private static DynamicObject config(String number, DynamicObject scene, String status, String enable, String tag) {
        // The rule number is "R-" plus the config number (PC1 gives R-PC1), which the tests look
        // up in brm_rule.
        return dy("number", number, "name", number + " name", "bizscene", scene, "status", status, "enable", enable,
                "ruleconditions_tag", tag, "ruleresults_tag", "key", "rulenumber", "R-" + number);
    }

    /** Saves the configurations with isformoperate, so their rules reach the engine. */
    private static void saveSynced(DynamicObject... configs) {
        for (DynamicObject config : configs) {
            assertTrue(run("save", CONFIG, option("isformoperate", "1"), config).isSuccess());
        }
    }

    @Test
    public void saveStoresRuleUnderScenePolicy() {
        saveSynced(config("PC1", SCENE, "C", "1", "dept=RD"));
        DynamicObject rule = find("brm_rule", "number", "R-PC1");
        // The engine rule takes the config's enable flag "1" and its condition tag.
        assertEquals("1", rule.getString("enable"));
        assertEquals("dept=RD", rule.getString("condition"));
        assertEquals("tlmg_portrait_BS01", rule.getString("policy.number"));
        assertNotNull(find("brm_policy", "number", "tlmg_portrait_BS01"));
        assertNotNull(find(CONFIG, "number", "PC1"));
    }

    @Test
    public void saveWithoutFormOperateSyncsNothing() {
        // Submit without isformoperate stores the config but leaves the engine untouched.
        assertTrue(run("submit", CONFIG, OperateOption.create(), config("PC1", SCENE, "C", "1", "x")).isSuccess());
        assertNotNull(find(CONFIG, "number", "PC1"));
        assertNull(find("brm_rule", "number", "R-PC1"));
    }

    @Test
    public void enableSyncsOnlyAuditedConfigs() {
        DynamicObject audited = config("PC1", SCENE, "C", "0", "a");
        DynamicObject draft = config("PC2", SCENE, "A", "0", "b");
        saveSynced(audited);
        // PC2's rule is not in the engine: sending it would fail the operation.
        OperationResult result = run("enable", CONFIG, OperateOption.create(), audited, draft);
        // The draft (status A) is enabled without an engine call, which would have failed; it is
        // still stored with enable "1".
        assertTrue(result.toString(), result.isSuccess());
        assertEquals("1", find("brm_rule", "number", "R-PC1").getString("enable"));
        assertEquals("1", find(CONFIG, "number", "PC2").getString("enable"));
    }

    @Test
    public void enableRejectsOverlapInSameSceneOnly() {
        DynamicObject otherScene = dy("id", 2L, "number", "BS02", "name", "Other");
        // ON is enabled in SCENE with dept=RD; FAR sits in another scene.
        saveSynced(config("ON", SCENE, "C", "1", "dept=RD"), config("FAR", otherScene, "C", "0", "dept=QA"));
        // Differs from ON's tag only by spaces, so after trimming it repeats an enabled config.
        DynamicObject overlapsEnabled = config("A", SCENE, "C", "0", " dept=RD ");
        // B and C repeat each other within the selection, so each is rejected against the other.
        DynamicObject peer1 = config("B", SCENE, "C", "0", "dept=QA");
        DynamicObject peer2 = config("C", SCENE, "C", "0", "dept=QA");
        // Repeats ON's tag, but in another scene, so it is not rejected.
        DynamicObject otherSceneOnly = config("D", otherScene, "A", "0", "dept=RD");
        OperationResult result = run("enable", CONFIG, OperateOption.create(),
                overlapsEnabled, peer1, peer2, otherSceneOnly);
        assertFalse(result.isSuccess());
        // Three rejections: the first names ON by number and name, and the next two name C and B,
        // the peer each of B and C collides with.
        assertEquals(3, result.getMessages().size());
        assertTrue(result.getMessages().get(0).contains("【ON】-【ON name】"));
        assertTrue(result.getMessages().get(1).contains("【C】"));
        assertTrue(result.getMessages().get(2).contains("【B】"));
        // The operation fails for A, B and C, yet D is stored enabled, so rejection is per entity;
        // A is never stored.
        assertEquals("1", find(CONFIG, "number", "D").getString("enable"));
        assertNull(find(CONFIG, "number", "A"));
    }

    @Test
    public void enableSkipsAlreadyEnabledSelection() {
        saveSynced(config("ON", SCENE, "C", "1", "dept=RD"));
        DynamicObject enabled = config("ON2", SCENE, "A", "1", "dept=RD");
        // Passes although its tag repeats the enabled ON, because an already-enabled selection is
        // skipped by the overlap check.
        assertTrue(run("enable", CONFIG, OperateOption.create(), enabled).isSuccess());
    }

    @Test
    public void disableTurnsRuleOffAndEngineFailureStoresNothing() {
        DynamicObject synced = config("PC1", SCENE, "C", "1", "a");
        saveSynced(synced);
        assertTrue(run("disable", CONFIG, OperateOption.create(), synced).isSuccess());
        assertEquals("0", find("brm_rule", "number", "R-PC1").getString("enable"));
        assertEquals("0", find(CONFIG, "number", "PC1").getString("enable"));

        DynamicObject unsynced = config("PC2", SCENE, "C", "1", "b");
        // Saved without isformoperate, so PC2 has no engine rule.
        run("save", CONFIG, OperateOption.create(), unsynced);
        OperationResult result = run("disable", CONFIG, OperateOption.create(), unsynced);
        assertFalse(result.isSuccess());
        // The engine failure surfaces as a generic message, and PC2 stays enabled in the store.
        assertEquals("操作失败，请稍后再试或联系管理员。", result.getMessages().get(0));
        assertEquals("1", find(CONFIG, "number", "PC2").getString("enable"));
    }

    @Test
    public void deleteRemovesRuleAndUnusedSchemesOnly() {
        // PC2 and PC3 will share scheme 12; PC1 alone uses 11.
        store("tlmg_resultscheme", dy("id", 11L), dy("id", 12L));
        DynamicObject deleted = config("PC1", SCENE, "C", "1", "a");
        deleted.set("strschemeid", "11");
        DynamicObject sharing = config("PC2", SCENE, "C", "1", "b");
        sharing.set("strschemeid", "12");
        DynamicObject kept = config("PC3", SCENE, "C", "1", "c");
        kept.set("strschemeid", "12");
        saveSynced(deleted, sharing, kept);
        // Deleting PC1 and PC2 frees scheme 11, while PC3 still references 12, so only 11 is
        // removed.
        assertTrue(run("delete", CONFIG, OperateOption.create(), deleted, sharing).isSuccess());
        assertNull(find("brm_rule", "number", "R-PC1"));
        assertNull(find(CONFIG, "number", "PC2"));
        assertNull(find("tlmg_resultscheme", "id", 11L));
        assertNotNull(find("tlmg_resultscheme", "id", 12L));
    }
}
