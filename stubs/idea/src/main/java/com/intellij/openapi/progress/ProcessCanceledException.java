// Stand-in for IntelliJ IDEA's ProcessCanceledException: thrown when a running task was cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
