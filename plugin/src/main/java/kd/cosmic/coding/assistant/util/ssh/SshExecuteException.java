package kd.cosmic.coding.assistant.util.ssh;

/**
 * 远程命令以非零状态退出
 */
public class SshExecuteException extends Exception {
    private final int exitCode;

    public SshExecuteException(String command, int exitCode, String stderr) {
        // Trimmed stderr is appended on a new line only when it is not blank. stderr must not be
        // null.
        super("执行命令失败(" + exitCode + "): " + command + (stderr.isBlank() ? "" : "\n" + stderr.trim()));
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode;
    }
}
