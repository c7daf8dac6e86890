/*
 * Stand-in for the hosting platform: reads a field of an entity that may be absent.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {

    public static String getString(DynamicObject object, String name) {
        return object == null ? null : object.getString(name);
    }

    public static String getName(DynamicObject object) {
        return getString(object, "name");
    }
}
