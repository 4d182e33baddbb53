/*
 * Maps each managed server component to the service name passed to SshUtil's start, stop and
 * status calls.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.status;

public enum ServiceNames {
    MC("mc"),
    MSERVICE("mservice"),
    QING("mservice-qing");

    private String serviceName;

    ServiceNames(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
