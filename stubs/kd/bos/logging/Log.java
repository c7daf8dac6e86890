/*
 * Stand-in for the hosting platform: a log writing to the console.
 */
package kd.bos.logging;

import java.util.Arrays;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.out.println("INFO " + name + " " + message);
    }

    public void error(String message, Object... args) {
        System.out.println("ERROR " + name + " " + message + (args.length == 0 ? "" : " " + Arrays.deepToString(args)));
    }
}
