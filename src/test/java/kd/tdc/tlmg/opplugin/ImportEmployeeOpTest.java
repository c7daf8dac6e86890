/*
 * Tests the employee import on the talent file. Each row's number is checked against the stored
 * employees, their current version, their labor stage and their position's admin org, and the org
 * is checked against the granted ones; valid rows are saved with the batch id. Each test starts
 * from an empty store, so it builds its own employees and grants.
 */
package kd.tdc.tlmg.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationResult;
import kd.hr.hbp.business.service.perm.HRPermissionService;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;
import kd.tdc.tlmg.opplugin.web.roster.ImportEmployeeOp;

public class ImportEmployeeOpTest extends OpTestCase {

    private static final String TALENT_FILE = "tlmg_talentfile";

    /** A stored employee in the labor-relation stage, with a current position in the admin org. */
    private static void employee(long id, String number, String current, long stage, long adminOrg) {
        // Stage 1010 is the accepted one. Tests pass 1020 to get the labor-stage rejection, and
        // current "0" to make the employee look missing.
        store("hrpi_employee", dy("id", id, "empnumber", number, "iscurrentversion", current,
                "businessstatus", "1", "datastatus", "1", "initstatus", "2",
                "laborrelstatus", dy("labrelstatusprd", dy("id", stage))));
        store("hrpi_empposorgrel", dy("employee", id, "adminorg", adminOrg, "iscurrentversion", "1"));
    }

    private static void grant(long adminOrg) {
        HRPermissionService.grantAdminOrg("tlmg", TALENT_FILE, "47150e89000000ac", adminOrg);
    }

    /**
     * Each number becomes an entity holding only number; the batch id travels as an operation
     * option.
     */
    private static OperationResult importRows(String batchId, String... numbers) {
        return run("save", TALENT_FILE, option(ImportEmployeeOp.BATCH_ID, batchId),
                Arrays.stream(numbers).map(number -> dy("number", number)).toArray(DynamicObject[]::new));
    }

    @Test
    public void importSavesValidRowsWithBatch() {
        employee(1L, "E1", "1", 1010L, 9001L);
        grant(9001L);
        assertTrue(importRows("B1", "E1").isSuccess());
        assertEquals("B1", find(TALENT_FILE, "number", "E1").getString("batchid"));
    }

    @Test
    public void validatorRejectsEachFailedCheck() {
        employee(1L, "OLD", "0", 1010L, 9001L);
        employee(2L, "LEFT", "1", 1020L, 9001L);
        employee(3L, "ELSEWHERE", "1", 1010L, 9002L);
        grant(9001L);
        // One row per failed check, so the messages come back in row order; NONE and OLD get the
        // same not-found text.
        OperationResult result = importRows("B1", "NONE", "OLD", "LEFT", "ELSEWHERE");
        assertEquals(Arrays.asList("该工号不存在，请检查并修改。", "该工号不存在，请检查并修改。",
                "只可引入用工关系阶段为用工进行中的员工。", "你没有查询的权限，请联系管理员。"), result.getMessages());
        // No row carries B1, so rejected rows are not saved.
        assertNull(find(TALENT_FILE, "batchid", "B1"));
    }

    @Test
    public void noGrantedOrgMeansNoRestriction() {
        employee(3L, "ELSEWHERE", "1", 1010L, 9002L);
        // With no grant at all, org 9002 is accepted.
        assertTrue(importRows("B1", "ELSEWHERE").isSuccess());
    }

    @Test
    public void reimportWithCachedFlagReplacesBatchRows() {
        employee(1L, "E1", "1", 1010L, 9001L);
        employee(2L, "E2", "1", 1010L, 9001L);
        // Without the first-import flag, a second import into B1 adds rows, so E1 is still found.
        importRows("B1", "E1");
        importRows("B1", "E2");
        assertNotNull(find(TALENT_FILE, "number", "E1"));

        HRAppCacheImpl cache = (HRAppCacheImpl) HRAppCache.get("tlmg");
        // The key is the constant's pattern with the batch id filled in.
        String key = MessageFormat.format(ImportEmployeeOp.CACHE_PERSONIMPT_FIRSTFLAG_KEY, "B1");
        // With the flag set to "1", the next import removes the batch's earlier rows before
        // saving, then clears the flag, as the last assertion checks.
        cache.put(key, "1");
        importRows("B1", "E2");
        assertNull(find(TALENT_FILE, "number", "E1"));
        assertNotNull(find(TALENT_FILE, "number", "E2"));
        assertNull(cache.get(key, String.class));
    }
}
