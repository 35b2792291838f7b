package unnamed;

import com.yunos.carkitsdk.TransferInfo;
import unnamed.IRemoteCallback;

// The car link service's binder (CarKitService.onBind).
interface IRemoteCarKit {
    void login(String account, String token);
    boolean isSupported(String feature);
    String getConnectedDevice();
    void reserved1();
    void reserved2();
    void setOption(String category, String option);
    int getOption(String category, String option);
    void logout();
    int registerCallback(long taskId, IRemoteCallback callback);
    void unregisterCallback(long taskId);
    void shareRequest(String appId, String appKey, String deviceId, String deviceName);
    void notifyEvent(String category, String action, String data);
    void updateTransfer(in TransferInfo info);
    void requestTransfer(int transferId, String path, int taskId, long length, boolean download);
    int disconnect(String having);
    void setPhoneName(String name);
    int reportProgress(long task, long length, int code, String path);
    int sendFile(long taskId, long size, String path, String name);
    void stopService(String callerPackage);
    void test();
}
