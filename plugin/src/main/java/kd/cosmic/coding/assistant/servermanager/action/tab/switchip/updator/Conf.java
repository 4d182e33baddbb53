/*
 * One config-entry row plus the zookeeper path resolved for it.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.switchip.updator;

public class Conf {

    public long entryId;

    public long confproperty;

    public String value;

    public String path;
}
