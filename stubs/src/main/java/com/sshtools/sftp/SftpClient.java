// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.sshtools.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpFileAttributes;
import com.maverick.ssh.SshException;
import com.maverick.ssh2.Ssh2Client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * SFTP over a signed-in connection.
 */
public class SftpClient {
    private final ChannelSftp channel;
    private final String defaultDirectory;

    public SftpClient(Ssh2Client client) throws SshException {
        if (!client.isAuthenticated()) {
            throw new SshException("Connection is not signed in");
        }
        try {
            channel = (ChannelSftp) client.session().openChannel("sftp");
            channel.connect();
            defaultDirectory = channel.pwd();
        } catch (JSchException | SftpException | IllegalStateException exception) {
            throw new SshException(exception.getMessage(), exception);
        }
    }

    private static SshException wrap(SftpException exception) {
        return new SshException(exception.getMessage(), exception);
    }

    public String getDefaultDirectory() {
        return defaultDirectory;
    }

    public String pwd() {
        try {
            return channel.pwd();
        } catch (SftpException exception) {
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }

    public void cd(String directory) throws SshException {
        try {
            channel.cd(directory);
        } catch (SftpException exception) {
            throw wrap(exception);
        }
    }

    public void cdup() throws SshException {
        cd("..");
    }

    public SftpFile[] ls() throws SshException {
        return ls(".", Integer.MAX_VALUE);
    }

    /** At most max entries of the path. */
    public SftpFile[] ls(String path, int max) throws SshException {
        try {
            String base = path.startsWith("/") ? path : pwd() + ("/".equals(pwd()) ? "" : "/") + path;
            if (base.endsWith("/.")) {
                base = base.substring(0, base.length() - 2);
            }
            Vector<?> entries = channel.ls(path);
            List<SftpFile> files = new ArrayList<>();
            for (Object entry : entries) {
                if (files.size() >= max) {
                    break;
                }
                ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) entry;
                String prefix = base.isEmpty() || base.endsWith("/") ? base : base + "/";
                files.add(new SftpFile(prefix + lsEntry.getFilename(), new SftpFileAttributes(lsEntry.getAttrs())));
            }
            return files.toArray(new SftpFile[0]);
        } catch (SftpException exception) {
            throw wrap(exception);
        }
    }

    public SftpFileAttributes stat(String path) throws SshException {
        try {
            return new SftpFileAttributes(channel.stat(path));
        } catch (SftpException exception) {
            throw wrap(exception);
        }
    }

    public SftpFileAttributes statLink(String path) throws SshException {
        try {
            return new SftpFileAttributes(channel.lstat(path));
        } catch (SftpException exception) {
            throw wrap(exception);
        }
    }

    /** Copies the remote file to the local path. */
    public void get(String remote, String local) throws SshException {
        try {
            channel.get(remote, local);
        } catch (SftpException exception) {
            throw wrap(exception);
        }
    }

    /** Copies the local file into the current remote folder under its own name. */
    public void put(String local) throws SshException {
        try {
            channel.put(local, new File(local).getName());
        } catch (SftpException exception) {
            throw wrap(exception);
        }
    }

    public void rm(String path, boolean force, boolean recurse) throws SshException {
        try {
            SftpFileAttributes attrs = stat(path);
            if (attrs.isDirectory()) {
                if (recurse) {
                    for (SftpFile child : ls(path, Integer.MAX_VALUE)) {
                        String name = child.getFilename();
                        if (!".".equals(name) && !"..".equals(name)) {
                            rm(path + "/" + name, force, true);
                        }
                    }
                }
                channel.rmdir(path);
            } else {
                channel.rm(path);
            }
        } catch (SftpException exception) {
            throw wrap(exception);
        }
    }

    public boolean isClosed() {
        return channel.isClosed() || !channel.isConnected();
    }

    public void quit() {
        channel.quit();
    }
}
