// Stand-in for IntelliJ IDEA's SdkType: a kind of SDK.
package com.intellij.openapi.projectRoots;

public abstract class SdkType {
    private final String myName;

    public SdkType(String name) {
        myName = name;
    }

    public String getName() {
        return myName;
    }
}
