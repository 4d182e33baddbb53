/*
 * Gives every implementing type one shared IDE logger named COSMIC.
 */
package kd.cosmic.coding.assistant.log;

import com.intellij.openapi.diagnostic.Logger;

public interface Logable
{
    Logger LOG = Logger.getInstance("COSMIC");
}
