package io.rong.imlib.filetransfer.upload;

/** What the file server grants for one upload; filled from the engine's upload token reply. */
public class MediaUploadAuthorInfo {
    private int code;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
