/*
 * Holds named form fields, each with one or more text or file values, and serializes them as a
 * request body. writeToStream produces multipart/form-data with a random boundary when any value
 * is a file, and URL-encoded text otherwise. getContentType uses the same test, so the header it
 * returns matches the body. Keys are kept in a map of value lists, plus a separate list that
 * records key order for the multipart output.
 */
package com.welnoto.ischool.net.volley;

import android.text.TextUtils;

import com.welnoto.ischool.common.Path;
import com.welnoto.ischool.util.CoderHelper;
import com.welnoto.ischool.util.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WebFormData {
    private String mMultipartFormContentType = null;
    private String mMultipartFormBoundary = null;
    /**
     * Each key maps to its values in the order they were added; a key appears here and in
     * mFieldsIndex together.
     */
    private Map<String, LinkedList<FieldData>> mFields = new HashMap<String, LinkedList<FieldData>>();
    private List<String> mFieldsIndex = new LinkedList<String>();
    private String mEncoding = "utf-8";
    private boolean mEscapeValue = true;

    public WebFormData() {
        // A fresh random UUID per instance makes the boundary unlikely to occur inside field data.
        // The body delimiter adds the two leading dashes that multipart requires, while the header
        // carries the bare boundary.
        String boundaryPart = "----------" + UUID.randomUUID().toString();//uuid每次都不一样
        this.mMultipartFormBoundary = "--" + boundaryPart;
        this.mMultipartFormContentType = "multipart/form-data; boundary=" + boundaryPart;
    }

    public WebFormData(String encoding) {
        this();
        mEncoding = encoding;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    public boolean isEscapeValue() {
        return mEscapeValue;
    }

    /**
     * 是否对值/键值进行URL Encode，默认是
     */
    public void setEscapeValue(boolean escape) {
        mEscapeValue = escape;
    }

    public String getContentType() {
        // Gives multipart whenever any field holds a file, so this must be read after all fields
        // are set.
        return hasFileType() ? mMultipartFormContentType : "application/x-www-form-urlencoded";
    }

    public List<String> getTextField(String key) {
        // Returns null for an unknown key, and an empty list when the key holds only files.
        LinkedList<FieldData> os = mFields.get(key);
        if (os != null) {
            List<String> list = new LinkedList<String>();
            for (FieldData o : os) {
                if (!o.isFile()) {
                    list.add((String) o.value);
                }
            }
            return list;
        }
        return null;
    }

    public List<File> getFileField(String key) {
        List<FieldData> oval = mFields.get(key);
        if (oval != null) {
            List<File> list = new LinkedList<File>();
            for (FieldData o : oval) {
                if (o.isFile()) {
                    list.add((File) o.value);
                }
            }
            return list;
        }
        return null;
    }

    public void setField(String key, String val, boolean cover) {
        Object value = val;
        setFieldInternal(key, value, null, cover);
    }

    /**
     * 一般用于表单，如一般的4个文本框
     */
    public void setField(String key, String val) {
        Object value = val;
        setFieldInternal(key, value, null, true);
    }

    /**
     * 也可以设置文件内容
     */
    public void setField(String key, File file, String contentType, boolean cover) {
        setFieldInternal(key, file, contentType, cover);
    }

    public void setField(String key, File file, String contentType) {
        setFieldInternal(key, file, contentType, true);
    }

    public void setField(String key, File file) {
        setFieldInternal(key, file, null, true);
    }

    /**
     * With cover true, an existing key's values are replaced; with false, the new value is
     * appended. For example, setField("a","1") then setField("a","2",false) writes "a=1&a=2". A
     * file with no content type gets one guessed from its extension.
     */
    public void setFieldInternal(String key, Object value, String contentType, boolean cover) {
        LinkedList<FieldData> oval = mFields.get(key);
        if (oval == null) {
            oval = new LinkedList<FieldData>();
            mFields.put(key, oval);
            mFieldsIndex.add(key);
        } else if (cover) {
            oval.clear();
        }
        FieldData fdata = new FieldData();
        fdata.value = value;
        if (fdata.isFile()) {
            fdata.contentType = contentType != null ? contentType : getContentTypeByFile(fdata.getFilePath());
        }
        oval.add(fdata);
    }

    public void removeField(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("fieldName null");
        }
        // The key is removed from the index only when it was present in the map, which keeps the
        // two structures in step.
        if (mFields.remove(key) != null) {
            for (int i = 0; i < mFieldsIndex.size(); i++) {
                if (mFieldsIndex.get(i).equals(key)) {
                    mFieldsIndex.remove(i);
                    return;//just remove the first
                }
            }
        }
    }

    private boolean hasFileType() {
        boolean hasFile = false;
        // The label lets the break leave both loops at the first file found.
        outfor:
        for (Map.Entry<String, LinkedList<FieldData>> enty : mFields.entrySet()) {
            for (FieldData val : enty.getValue()) {
                if (val.isFile()) {
                    hasFile = true;
                    break outfor;
                }
            }
        }
        return hasFile;
    }

    public void writeToStream(OutputStream stream) {
        // Throws only when the encoding is null; an empty one fails later, when getBytes is
        // called.
        if (mEncoding == null) {
            throw new RuntimeException("请先调用setEncoding");
        }

        boolean hasFiles = hasFileType();
        try {
            if (hasFiles) {
                byte[] buf = new byte[4096];
                for (String key : mFieldsIndex) {
                    LinkedList<FieldData> fdv = mFields.get(key);
                    for (FieldData fd : fdv) {
                        StringBuilder fieldBuffer = new StringBuilder();
                        if (!fd.isFile()) {
                            // Each part opens with the delimiter and no leading CRLF, because
                            // every earlier part ends with its own CRLF.
                            fieldBuffer.append(mMultipartFormBoundary);
                            fieldBuffer.append(String.format("\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n", key, fd.value));
                            byte[] bs = fieldBuffer.toString().getBytes(mEncoding);
                            stream.write(bs);
                        } else {
                            File file = (File) fd.value;
                            // A missing file raises an IOException, which the outer catch rethrows
                            // as a RuntimeException after earlier parts have been written.
                            if (!file.exists()) {
                                throw new IOException("文件不存在：" + file.getAbsolutePath());
                            }
                            fieldBuffer.append(mMultipartFormBoundary);
                            fieldBuffer.append(String.format("\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type: %s\r\n\r\n", key, file.getName(), fd.contentType));
                            byte[] bs = fieldBuffer.toString().getBytes(mEncoding);
                            stream.write(bs);
                            FileInputStream fs = new FileInputStream((File) fd.value);
                            try {
                                int nBytesRead;
                                while ((nBytesRead = fs.read(buf)) > 0) {
                                    stream.write(buf, 0, nBytesRead);
                                }
                            } finally {
                                CoderHelper.close(fs);
                            }
                            byte[] rns = "\r\n".getBytes(mEncoding);
                            stream.write(rns);
                        }
                    }
                }
                // The closing delimiter is the boundary followed by "--", with no trailing CRLF.
                byte[] buffer = (mMultipartFormBoundary + "--").getBytes(mEncoding);
                stream.write(buffer);
            } else {
                StringBuilder bodyBuilder = new StringBuilder();
                // Iterates the HashMap directly, so urlencoded field order follows map order, not
                // insertion order, unlike the multipart branch.
                for (Map.Entry<String, LinkedList<FieldData>> enty : mFields.entrySet()) {
                    for (FieldData fd : enty.getValue()) {
                        if (bodyBuilder.length() > 0) {
                            bodyBuilder.append("&");
                        }

                        String value = "";

                        if (mEscapeValue) {
                            // When escaping, both the value and the key are URL-encoded in the
                            // form's encoding, and an empty value becomes an empty string. Without
                            // escaping, they are written as given.
                            value = !TextUtils.isEmpty((String) fd.value) ? URLEncoder.encode((String) fd.value, getEncoding()) : "";
                        } else {
                            value = (String) fd.value;
                        }

                        bodyBuilder.append(String.format("%s=%s", mEscapeValue ? URLEncoder.encode(enty.getKey(), getEncoding()) : enty.getKey(), value));
                    }
                }
                stream.write(bodyBuilder.toString().getBytes(mEncoding));
            }
            stream.flush();
        } catch (IOException e) {
            // Every I/O failure is rethrown unchecked, so callers see a RuntimeException rather
            // than an IOException.
            throw new RuntimeException(e);
        }
    }

    /**
     * value holds either a String or a File; contentType is set only for files.
     */
    private class FieldData {
        public String contentType;
        public Object value;

        public boolean isFile() {
            return (value instanceof File);
        }

        public String getFilePath() {
            return ((File) value).getAbsolutePath();
        }
    }

    private String getContentTypeByFile(String filepath) {
        String suffix = StringHelper.isNullOrEmpty(filepath) ? null : Path.getExtension(filepath);
        if (TextUtils.isEmpty(suffix)) {
            return "application/octet-stream";
        }
        // Drops the first character, the separator the extension is taken to start with, and
        // lowercases the rest. For example, ".JPG" gives "jpg", which maps to image/jpeg, while
        // ".png" gives image/png. Extensions not listed here stay application/octet-stream.
        suffix = suffix.substring(1).toLowerCase();
        String fext = "application/octet-stream";
        switch (suffix) {
            case "jpg":
                fext = "image/jpeg";
                break;
            case "bmp":
            case "png":
            case "gif":
            case "jpeg":
                fext = "image/" + suffix;
                break;
            case "txt":
                fext = "text/plain";
                break;
            case "avi":
            case "asf":
            case "wmv":
            case "mp4":
            case "rm":
            case "rmvb":
            case "mpg":
            case "3gp":
            case "mov":
            case "flv":
                fext = "video/" + suffix;
                break;
            case "mp3":
            case "wma":
            case "wav":
                fext = "audio/" + suffix;
                break;
        }
        return fext;
    }
}
