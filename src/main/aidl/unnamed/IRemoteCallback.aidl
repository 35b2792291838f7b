package unnamed;

import com.yunos.carkitsdk.ConnectionStatusInfo;
import com.yunos.carkitsdk.TransferInfo;

// What the car link service tells each client.
interface IRemoteCallback {
    void onFileTransferStatus(in TransferInfo info);
    void onClientListChanged(in List<String> clients);
    void onConnectionStatusChanged(in ConnectionStatusInfo info);
    void onCallbackReplaced();
}
