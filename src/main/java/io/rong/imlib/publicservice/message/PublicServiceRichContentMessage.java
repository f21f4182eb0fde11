/*
 * Holds one article's five string fields and moves them between JSON, bytes and a Parcel. Both
 * decoding paths go through read: the byte[] constructor, and the package-private JSONObject
 * constructor used for each entry of a multi-article message. encode delegates to toJSON, which
 * the multi-article message also calls for each of its articles. The Parcel constructor and
 * writeToParcel share one fixed field order.
 */
package io.rong.imlib.publicservice.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One article from a public service account: a title, a digest, an image and the link it opens.
 * Body: {"title", "digest", "imageUrl", "url", "extra"}.
 */
@MessageTag(value = "RC:PSImgTxtMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class PublicServiceRichContentMessage extends MessageContent {
    private static final String TAG = "PublicServiceRichContentMessage";

    private String title;
    private String digest;
    private String imageUrl;
    private String url;
    private String extra;

    public PublicServiceRichContentMessage(byte[] data) {
        try {
            // If the bytes are not JSON, the error is logged and every field stays null.
            read(new JSONObject(new String(data, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            RLog.e(TAG, "PublicServiceRichContentMessage", e);
        }
    }

    /**
     * One article of a {@link PublicServiceMultiRichContentMessage}.
     */
    PublicServiceRichContentMessage(JSONObject json) {
        read(json);
    }

    /**
     * optString turns each absent key into "", so after read no field is null. For example,
     * {"title":"t"} leaves digest, imageUrl, url and extra all set to "".
     */
    private void read(JSONObject json) {
        title = json.optString("title");
        digest = json.optString("digest");
        imageUrl = json.optString("imageUrl");
        url = json.optString("url");
        extra = json.optString("extra");
    }

    /**
     * Null fields are skipped rather than written as JSON null. Because read never leaves a field
     * null, a decoded article writes all five keys back.
     */
    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (title != null) {
            json.put("title", title);
        }
        if (digest != null) {
            json.put("digest", digest);
        }
        if (imageUrl != null) {
            json.put("imageUrl", imageUrl);
        }
        if (url != null) {
            json.put("url", url);
        }
        if (extra != null) {
            json.put("extra", extra);
        }
        return json;
    }

    @Override
    public byte[] encode() {
        try {
            return toJSON().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
            // The fallback is an empty JSON object, so anything decoding this body still receives
            // valid JSON.
            return "{}".getBytes(StandardCharsets.UTF_8);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * The field order here must match the order in writeToParcel.
     */
    protected PublicServiceRichContentMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        digest = ParcelUtils.readFromParcel(in);
        imageUrl = ParcelUtils.readFromParcel(in);
        url = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, digest);
        ParcelUtils.writeToParcel(dest, imageUrl);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicServiceRichContentMessage> CREATOR = new Creator<PublicServiceRichContentMessage>() {
        @Override
        public PublicServiceRichContentMessage createFromParcel(Parcel source) {
            return new PublicServiceRichContentMessage(source);
        }

        @Override
        public PublicServiceRichContentMessage[] newArray(int size) {
            return new PublicServiceRichContentMessage[size];
        }
    };
}
