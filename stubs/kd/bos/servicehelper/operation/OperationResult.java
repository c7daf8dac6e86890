/*
 * Stand-in for the hosting platform: what an operation answers, success and its messages.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<String> messages = new ArrayList<>();

    private boolean success = true;

    OperationResult fail(String message) {
        success = false;
        messages.add(message);
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public String toString() {
        return (success ? "success" : "failed") + " " + messages;
    }
}
