package kd.cosmic.coding.assistant.util.ssh;

/**
 * 远程目录中的一项；name 为空表示上级目录
 */
public class FileInfo {
    /**
     * The display fields start as empty strings rather than null.
     */
    public String name = "";
    public boolean isFile;
    public String linkPath = "";
    public String size = "";
    public String lastModified = "";
    public String permission = "";

    @Override
    public String toString() {
        return name;
    }
}
