/*
 * Mutable holder for what FileClassifier derives from a file name: type, tags, description and a
 * page count, whose multi-page flag is kept in step by its setter.
 */
package com.mivolin.plugin.fileanalyzer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class FileMetadata {
    private String fileName;
    private String fileType;
    /**
     * Backing set: duplicate tags collapse into one and insertion order is not kept.
     */
    private Set<String> tags;
    private int pageCount;
    private boolean isMultiPage;
    private String description;

    FileMetadata(String fileName, String fileType) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.tags = new HashSet<>();
        this.pageCount = 1;
        this.isMultiPage = false;
    }

    String getFileName() {
        return fileName;
    }

    String getFileType() {
        return fileType;
    }

    /**
     * Read-only view of the live set, so callers cannot add tags but do see tags added later.
     */
    Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    void addTag(String tag) {
        this.tags.add(tag);
    }

    void addTags(String... tags) {
        for (String tag : tags) {
            this.tags.add(tag);
        }
    }

    int getPageCount() {
        return pageCount;
    }

    /**
     * isMultiPage is recomputed on every call: 3 gives true, while 1, 0 and the -1 marker give
     * false.
     */
    void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        this.isMultiPage = pageCount > 1;
    }

    boolean isMultiPage() {
        return isMultiPage;
    }

    String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "FileMetadata{" +
                "fileName='" + fileName + '\'' +
                ", fileType='" + fileType + '\'' +
                ", tags=" + tags +
                ", pageCount=" + pageCount +
                ", isMultiPage=" + isMultiPage +
                '}';
    }
}
