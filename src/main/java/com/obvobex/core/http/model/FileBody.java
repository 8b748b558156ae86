/*
 * Describes one file to upload as a form part: the filename sent for the part, its path on disk,
 * and its media type, which defaults to application/octet-stream.
 */
package com.obvobex.core.http.model;

import java.io.File;

/**
 * post请求方式上传文件的实体
 */
public class FileBody {

    private String path, name;

    private String mediaType = "application/octet-stream";

    public FileBody(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Takes the name and path from the File as given, so a relative File keeps a relative path.
     */
    public FileBody(File file) {
        this(file.getName(), file.getPath());
    }

    /**
     * Null path or name read back as empty strings.
     */
    public String getPath() {
        return path == null ? "" : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * A null set through setMediaType falls back to the octet-stream default.
     */
    public String getMediaType() {
        return mediaType == null ? "application/octet-stream" : mediaType;
    }

    @Override
    public String toString() {
        return "FileBody{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

}
