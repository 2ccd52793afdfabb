// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.sftp;

public class SftpFile {
    private final String absolutePath;
    private final SftpFileAttributes attributes;

    public SftpFile(String absolutePath, SftpFileAttributes attributes) {
        this.absolutePath = absolutePath;
        this.attributes = attributes;
    }

    public String getFilename() {
        int slash = absolutePath.lastIndexOf('/');
        return slash < 0 || absolutePath.length() == 1 ? absolutePath : absolutePath.substring(slash + 1);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    /** The folder holding this file, without attributes. */
    public SftpFile getParent() {
        int slash = absolutePath.lastIndexOf('/');
        String parent = slash <= 0 ? "/" : absolutePath.substring(0, slash);
        return new SftpFile(parent, null);
    }

    public SftpFileAttributes getAttributes() {
        return attributes;
    }

    public boolean isDirectory() {
        return attributes != null && attributes.isDirectory();
    }
}
