/*
 * Lets the tabs open new SSH connections with the credentials from the last successful login, and
 * exposes that login's IP and detected database type.
 */
package kd.cosmic.coding.assistant.servermanager.action;

import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDBType;
import kd.cosmic.coding.assistant.util.ssh.SshClient;

public interface SshClientCreator {
    SshClient create();
    String getIP();
    ServerDBType getDetectedDBType();

    /**
     * Reads the creator set by ServerManagerFrameContent on login. Each call returns a new
     * connection that the caller must close.
     */
    static SshClient sshClient() {
        return ServerManagerFrameContent.sshClientCreator.create();
    }
}
