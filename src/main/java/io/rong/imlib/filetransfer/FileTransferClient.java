/*
 * Keeps one process-wide client that turns upload and download requests into Request objects and
 * queues them as Calls on one shared CallDispatcher. cancel works on that same dispatcher by id.
 * init must run before getInstance, because until then getInstance returns null. Requests are only
 * filled in for the QI_NIU service type.
 */
package io.rong.imlib.filetransfer;

public class FileTransferClient {

    private Configuration configuration;
    private CallDispatcher dispatcher;

    private FileTransferClient(Configuration config) {
        this.configuration = config;
        this.dispatcher = new CallDispatcher();
    }

    public static void init(Configuration config) {
        // Each init call replaces the earlier instance, along with its configuration and
        // dispatcher.
        sInstance = new FileTransferClient(config);
    }

    private static FileTransferClient sInstance;

    public static FileTransferClient getInstance() {
        return sInstance;
    }

    public void upload(String url, String token, RequestOption option) {
        Request request = null;

        if (configuration.serviceType == FtConst.ServiceType.QI_NIU) {
            request = new QiniuRequest(configuration, option.getRequestCallBack());
            request.token = token;
            request.mimeType = option.getMimeType();
            request.method = "POST";
            request.serverIp = option.getServerIp();
            request.url = url;
            // Uploads are tagged by their url, so they cannot be matched by the numeric id that
            // cancel takes.
            request.tag = url;
            request.fileName = option.getFileName();
            request.requestCallBack = option.getRequestCallBack();
        }

        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    public void download(int id, final String url, RequestOption option) {
        Request request = null;

        if (configuration.serviceType == FtConst.ServiceType.QI_NIU) {
            request = new QiniuRequest(configuration, option.getRequestCallBack());
            request.mimeType = option.getMimeType();
            request.method = "GET";
            request.url = url;
            // The download is tagged with the caller's id, which is the value cancel later passes
            // to the dispatcher.
            request.tag = id;
            request.fileName = option.getFileName();
            request.requestCallBack = option.getRequestCallBack();
        }

        Call call = Call.create(dispatcher, request);
        call.enqueue();
    }

    public void cancel(int id, CancelCallback callback) {
        // Ids of zero or below are ignored, and the callback is not invoked.
        if (id > 0)
            dispatcher.cancel(id, callback);
    }
}
