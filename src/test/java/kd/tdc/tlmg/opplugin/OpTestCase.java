/*
 * Base for the operation tests: it empties the store before each test and offers short helpers to
 * build entities and options, run an operation and read one stored row back.
 */
package kd.tdc.tlmg.opplugin;

import org.junit.Before;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Runs operations through the operation runner on an empty store.
 */
public abstract class OpTestCase {

    @Before
    public void clearStore() {
        // Rows persist across helper instances, as find shows by reading through a fresh helper,
        // so without this, data from one test would leak into the next.
        HRBaseServiceHelper.clearAll();
    }

    static DynamicObject dy(Object... keyValues) {
        return OpPluginExample.dy(keyValues);
    }

    static OperateOption option(String name, String value) {
        OperateOption option = OperateOption.create();
        option.setVariableValue(name, value);
        return option;
    }

    static OperationResult run(String opKey, String entityNumber, OperateOption option, DynamicObject... entities) {
        // The varargs entities go as one array, so several rows pass through a single operation
        // together.
        return OperationServiceHelper.executeOperate(opKey, entityNumber, entities, option);
    }

    /** The stored row of the entity whose field has the value, or null. */
    static DynamicObject find(String entityNumber, String field, Object value) {
        // Matches one field by equality. It returns null when nothing matches, which the tests use
        // to prove that a delete happened.
        return new HRBaseServiceHelper(entityNumber).queryOne("*", new QFilter[]{new QFilter(field, "=", value)});
    }

    static void store(String entityNumber, DynamicObject... rows) {
        new HRBaseServiceHelper(entityNumber).save(rows);
    }
}
