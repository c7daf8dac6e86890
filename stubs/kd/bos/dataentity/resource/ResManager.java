/*
 * Stand-in for the hosting platform: localized texts. It returns the given text, the one the
 * resource key falls back to.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceKey, String projectName) {
        return text;
    }
}
