package kd.cosmic.coding.assistant.util.ssh;

public class MachineInfo {
    public int cpus;
    public String cpuModelName = "";
    public Double cpuUsage = 0.0;
    public double memUsedGB;
    public double memTotalGB;
    public double diskUsedGB;
    public double diskTotalGB;

    public String getMemoryUsedPercent() {
        return percent(memUsedGB, memTotalGB);
    }

    public String getDiskUsedPercent() {
        return percent(diskUsedGB, diskTotalGB);
    }

    private static String percent(double used, double total) {
        // Rounded to a whole percent, e.g. 3.2 of 8.0 gives "40%". A total of 0 gives "0%".
        return (total > 0 ? Math.round(used * 100 / total) : 0) + "%";
    }
}
