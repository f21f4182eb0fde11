package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.navigation.NavigationClient;
import io.rong.imlib.statistics.Statistics;
import io.rong.imlib.stats.StatsDataManager;
import io.rong.imlib.url.URLCenter;
import io.rong.rtlog.upload.InitLogManager;
import io.rong.rtslog.RtsLogUploadManager;

import java.util.List;

/**
 * Starts what runs beside the IM connection: the server addresses (URLCenter), navigation,
 * statistics, the periodic stats records and the log upload.
 */
public class ConnectionService {
    private static final ConnectionService INSTANCE = new ConnectionService();
    private final URLCenter urlCenter = new URLCenter();
    private Context context;
    private String appKey;

    public static ConnectionService getInstance() {
        return INSTANCE;
    }

    public URLCenter getUrlCenter() {
        return urlCenter;
    }

    public ConnectionStatus getCurrentConnectStatus() {
        return RongCoreClientImpl.getInstanceForInterior().getConnectionStatus();
    }

    /** At init: the addresses the app set, then the stats records and the log upload. */
    void init(Context context, String appKey, InitOption option, String naviServer, String statisticServer) {
        this.context = context;
        this.appKey = appKey;
        urlCenter.updateIntiOption(new InitOption.Builder().setAreaCode(option.getAreaCode())
                .setNaviServer(naviServer != null ? naviServer : option.getNaviServer())
                .setStatisticServer(statisticServer != null ? statisticServer : option.getStatisticServer())
                .setLogServer(option.getLogServer()).build());
        InitLogManager.getInstance().init(context);
        StatsDataManager.getInstance().start();
        RtsLogUploadManager.getInstance().init(context, RongCoreClient.getVersion(), DeviceUtils.getDeviceId(context), appKey);
    }

    /** After switchAppKey: navigation and statistics go with the new key. */
    void switchAppKey(String appKey) {
        this.appKey = appKey;
    }

    /** On the connect path, before the IM connection: navigation, then statistics. */
    void onConnect(String token) {
        if (context == null) {
            return;
        }
        urlCenter.updateIMToken(token);
        if (NavigationClient.getInstance().requestNavi(context, appKey, token) == 200) {
            List<String> statsUrls = urlCenter.getStatsUrlList();
            Statistics statistics = Statistics.sharedInstance();
            synchronized (statistics) {
                if (!statistics.isInitialized() && !statsUrls.isEmpty()) {
                    statistics.init(context, statsUrls.get(0), appKey, DeviceUtils.getDeviceId(context)).onStart();
                } else if (statistics.isInitialized() && statistics.switchAppKey(appKey)) {
                    statistics.onStart();
                }
            }
        }
    }
}
