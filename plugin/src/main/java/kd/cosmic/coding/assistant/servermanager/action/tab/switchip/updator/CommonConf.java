/*
 * One row of the common config tree, linked to its parent row.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.switchip.updator;

public class CommonConf {

    public long id;

    public long parentId;

    public CommonConf parent;

    public String number;
    public String value;

}
