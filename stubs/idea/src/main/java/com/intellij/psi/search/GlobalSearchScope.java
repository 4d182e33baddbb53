// Stand-in for IntelliJ IDEA's GlobalSearchScope: where index queries look (see GlobalSearchScopes).
package com.intellij.psi.search;

/**
 * Empty here; IntelliJ's declares contains and other scope checks.
 */
public abstract class GlobalSearchScope {
}
