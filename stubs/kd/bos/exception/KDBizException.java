/*
 * Stand-in for the hosting platform: a business error shown to the user; it aborts the operation.
 */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
