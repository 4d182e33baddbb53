package kd.cosmic.coding.assistant.util.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 一个SSH会话（密码登录，不校验主机密钥）：exec 执行命令，sftp 传输文件
 */
public class SshClient implements AutoCloseable {
    /**
     * Milliseconds, used both for the session connect and for every channel connect.
     */
    private static final int TIMEOUT = 15000;
    private final Session session;
    private ChannelSftp sftp;

    private SshClient(Session session) {
        this.session = session;
    }

    public static SshClient connect(String ip, int port, String user, String password) throws IOException {
        try {
            Session session = new JSch().getSession(user, ip, port);
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(TIMEOUT);
            return new SshClient(session);
        } catch (JSchException e) {
            // JSch errors are wrapped so callers handle a single exception type.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * 返回标准输出；退出码非零时抛出 SshExecuteException（含标准错误）
     */
    public String exec(String command) throws IOException, SshExecuteException {
        ChannelExec ch = null;
        try {
            ch = (ChannelExec) session.openChannel("exec");
            ch.setCommand(command);
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            ch.setErrStream(err);
            // The stdout stream is taken before connect, so output produced right after the
            // command starts is not lost.
            InputStream in = ch.getInputStream();
            ch.connect(TIMEOUT);
            // Blocks until the remote side closes stdout, and decodes it as UTF-8. stderr is
            // collected separately in err.
            String out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // the exit status may arrive just after the end of stdout
            while (!ch.isClosed()) {
                Thread.sleep(10);
            }
            if (ch.getExitStatus() != 0) {
                throw new SshExecuteException(command, ch.getExitStatus(), err.toString(StandardCharsets.UTF_8));
            }
            return out;
        } catch (JSchException | InterruptedException e) {
            // An interrupt during the wait is also reported as IOException.
            throw new IOException(e.getMessage(), e);
        } finally {
            if (ch != null) {
                // The exec channel is closed after every call. The session stays open for further
                // commands.
                ch.disconnect();
            }
        }
    }

    /**
     * remotePath 为目录时上传到该目录下同名文件
     */
    public void upload(String localPath, String remotePath) throws IOException {
        try {
            sftp().put(localPath, remotePath);
        } catch (SftpException e) {
            throw new IOException(remotePath + ": " + e.getMessage(), e);
        }
    }

    /**
     * localPath 为目录时下载到该目录下同名文件
     */
    public void download(String remotePath, String localPath) throws IOException {
        try {
            sftp().get(remotePath, localPath);
        } catch (SftpException e) {
            throw new IOException(remotePath + ": " + e.getMessage(), e);
        }
    }

    /**
     * One SFTP channel is opened lazily and reused for the life of the client. It is stored only
     * after connect succeeds, so a failed open is tried again on the next call.
     */
    ChannelSftp sftp() throws IOException {
        if (sftp == null) {
            try {
                ChannelSftp ch = (ChannelSftp) session.openChannel("sftp");
                ch.connect(TIMEOUT);
                sftp = ch;
            } catch (JSchException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        return sftp;
    }

    @Override
    public void close() {
        // The SFTP channel is closed before the session it runs on.
        if (sftp != null) {
            sftp.disconnect();
        }
        session.disconnect();
    }
}
