/*
 * Plain data holder for one measured directory, filled either by the disk scan or from a
 * Ptrx_Directory_Load_Info row.
 */
package com.adventnet.passtrix.diagnostictool;

public class DirectoryLoadDetails {
    private String directoryName;
    private String directoryPath;
    /**
     * Byte counts are boxed Longs so they can be null, which marks an external directory that was
     * not measured.
     */
    private Long totalSpace;
    private Long freeSpace;
    private Long directorySize;
    /**
     * A Boolean, so it can hold whatever IS_EXTERNAL value a stored row contains.
     */
    private Boolean isExternal;

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    public Long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(Long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public Long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(Long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public Long getDirectorySize() {
        return directorySize;
    }

    public void setDirectorySize(Long directorySize) {
        this.directorySize = directorySize;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public Boolean getExternal() {
        return isExternal;
    }

    public void setExternal(Boolean external) {
        isExternal = external;
    }
}
