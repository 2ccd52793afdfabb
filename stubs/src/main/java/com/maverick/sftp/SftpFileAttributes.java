// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.sftp;

import com.jcraft.jsch.SftpATTRS;

import java.util.Date;

public class SftpFileAttributes {
    private final SftpATTRS attrs;

    public SftpFileAttributes(SftpATTRS attrs) {
        this.attrs = attrs;
    }

    public Long getSize() {
        return attrs.getSize();
    }

    public Long getModifiedTime() {
        return (long) attrs.getMTime();
    }

    public Long getAccessedTime() {
        return (long) attrs.getATime();
    }

    public Date getModifiedDateTime() {
        return new Date(attrs.getMTime() * 1000L);
    }

    public Date getAccessedDateTime() {
        return new Date(attrs.getATime() * 1000L);
    }

    public boolean isDirectory() {
        return attrs.isDir();
    }

    public boolean isLink() {
        return attrs.isLink();
    }
}
