// Stand-in for IntelliJ IDEA's InvalidDataException: stored data that cannot be read.
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {
}
