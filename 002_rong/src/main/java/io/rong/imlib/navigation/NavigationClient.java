package io.rong.imlib.navigation;

import android.content.Context;

import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.upload.FilePlatformInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads the navigation answer. Minimal form: the media platform list that uploads follow. */
public class NavigationClient {
    private static final NavigationClient INSTANCE = new NavigationClient();

    public static NavigationClient getInstance() {
        return INSTANCE;
    }

    /**
     * The file platforms of the answer's "media" list, [{"type":"MINIO","host":"...","order":"0"}],
     * in their order; unknown types are left out.
     */
    public List<FilePlatformInfo> getMediaServerConfigs(Context context) {
        List<FilePlatformInfo> platforms = new ArrayList<>();
        JSONArray media = NavigationCacheHelper.naviReply(context).optJSONArray("media");
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONObject item = media.optJSONObject(i);
            try {
                platforms.add(new FilePlatformInfo(item.getString("host"), item.optString("order", String.valueOf(i)),
                        FtConst.ServiceType.valueOf(item.getString("type"))));
            } catch (Exception e) {
                // Not a platform this client knows.
            }
        }
        Collections.sort(platforms, (a, b) -> Integer.compare(order(a), order(b)));
        return platforms;
    }

    private static int order(FilePlatformInfo platform) {
        try {
            return Integer.parseInt(platform.getOrder());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
