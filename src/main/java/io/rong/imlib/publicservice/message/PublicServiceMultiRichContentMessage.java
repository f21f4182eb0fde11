/*
 * Holds a list of article messages plus an extra string, stored as a JSON body whose "articles"
 * array holds one object per article. Decoding walks that array and builds each article through
 * PublicServiceRichContentMessage's package-private JSONObject constructor. Encoding asks each
 * article for its toJSON object, so the two classes share the article field names. Over a Parcel,
 * writeToParcel writes the list and then extra, and the Parcel constructor reads them back in that
 * order.
 */
package io.rong.imlib.publicservice.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several articles from a public service account in one message. Body: {"articles": [article,
 * ...], "extra"}, each article shaped as a {@link PublicServiceRichContentMessage} body.
 */
@MessageTag(value = "RC:PSMultiImgTxtMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class PublicServiceMultiRichContentMessage extends MessageContent {
    private static final String TAG = "PublicServiceMultiRichContentMessage";

    private List<PublicServiceRichContentMessage> articles;
    private String extra;

    public PublicServiceMultiRichContentMessage(byte[] data) {
        try {
            // The list is created only after this parse succeeds. If the body is not JSON,
            // articles stays null, and encode then leaves out the "articles" key entirely.
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            JSONArray array = json.optJSONArray("articles");
            articles = new ArrayList<>();
            // A missing "articles" key, or a value that is not an array, leaves an empty list.
            // Entries that are not JSON objects are skipped, so [{"title":"a"}, 5] yields one
            // article.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject article = array.optJSONObject(i);
                    if (article != null) {
                        articles.add(new PublicServiceRichContentMessage(article));
                    }
                }
            }
            extra = json.optString("extra");
        } catch (JSONException e) {
            RLog.e(TAG, "PublicServiceMultiRichContentMessage", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // A null list leaves out the key, while an empty list still writes "articles":[].
            if (articles != null) {
                JSONArray array = new JSONArray();
                for (PublicServiceRichContentMessage article : articles) {
                    // If any article throws here, the catch skips the rest of the loop, and
                    // because "articles" and extra are both put after it, the body comes out as
                    // {}.
                    array.put(article.toJSON());
                }
                json.put("articles", array);
            }
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "encode", e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getExtra() {
        return extra;
    }

    protected PublicServiceMultiRichContentMessage(Parcel in) {
        // Each element is rebuilt through the article class's own Parcel support, in the form
        // writeToParcel wrote it.
        articles = ParcelUtils.readListFromParcel(in, PublicServiceRichContentMessage.class);
        extra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeListToParcel(dest, articles);
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicServiceMultiRichContentMessage> CREATOR = new Creator<PublicServiceMultiRichContentMessage>() {
        @Override
        public PublicServiceMultiRichContentMessage createFromParcel(Parcel source) {
            return new PublicServiceMultiRichContentMessage(source);
        }

        @Override
        public PublicServiceMultiRichContentMessage[] newArray(int size) {
            return new PublicServiceMultiRichContentMessage[size];
        }
    };
}
