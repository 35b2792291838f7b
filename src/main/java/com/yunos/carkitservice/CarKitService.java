/*
 * Runs an Android bound service that hands every client one IRemoteCarKit binder and keeps all
 * link, account and transfer data in a single CarLinkState built in onCreate and cleared in
 * onDestroy. Binder methods that touch transfer maps or progress (reportProgress, shareRequest,
 * requestTransfer, sendFile, updateTransfer) wrap their arguments in small holder objects and post
 * them to the handler. The handler unpacks them on its looper and forwards results through the
 * link state's EventSender. Login, logout, callback registration, disconnect and stop act on the
 * state directly from the calling binder thread. Because both paths read state, calls are only
 * meaningful between onCreate and onDestroy.
 */
package com.yunos.carkitservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.amap.api.services.replay.FileReceiver;
import com.amap.api.services.replay.FileSender;
import com.amap.api.services.replay.CarLinkState;
import com.amap.api.services.replay.EventSender;
import com.amap.api.services.replay.FileTransfers;
import com.amap.api.services.replay.TransferRecord;
import com.amap.api.services.replay.iv;
import com.amap.api.services.replay.j6;
import com.amap.api.services.replay.m9;
import com.amap.api.services.replay.ov;
import com.amap.api.services.replay.qr;
import com.amap.api.services.replay.s9;
import com.amap.api.services.replay.t1;
import com.amap.api.services.replay.v1;
import com.amap.api.services.replay.y10;
import com.yunos.carkitsdk.ConnectionStatusInfo;
import com.yunos.carkitsdk.TransferInfo;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;

import unnamed.IRemoteCarKit;
import unnamed.IRemoteCallback;
import unnamed.ConnectionReceiver;

// 车连接通讯服务
public class CarKitService extends Service {

    public static final int defaultStatus = 0;
    
    @Override
    public final IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance, so all clients share one CarLinkState and one
        // callback map.
        return binder;
    }
    
    /**
     * Shared link state, set in onCreate and set to null at the end of onDestroy; every handler
     * case and binder method reads it through this field.
     */
    public CarLinkState state;

    @Override
    public final void onCreate() {
        // Stays empty when getDeviceId throws or returns null, so m9 always receives a non-null
        // second argument.
        String imei = "";
    	super.onCreate();
        android.os.Process.myPid();
        
        CarLinkState linkState = new CarLinkState();
        state = linkState;
        // The application context is stored first because the ConnectionReceiver below and the
        // preference reads after it both go through linkState.context.
        Context context = linkState.context = getApplicationContext();
        Handler mainHandler = linkState.mainHandler;
        linkState.connection = new ConnectionReceiver(context, mainHandler);
        linkState.h = "000000000";
        
        // May be null until setPhoneName has written the same "phoneinfo"/"phoneName" key at least
        // once.
        String phoneName = linkState.context.getSharedPreferences("phoneinfo", Context.MODE_PRIVATE).getString("phoneName", null);

        try {
            // getDeviceId throws SecurityException when the phone-state permission is missing; the
            // catch leaves imei empty instead of failing service creation.
            TelephonyManager tm = (TelephonyManager) linkState.context.getSystemService(TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if(deviceId!= null) {
                imei = deviceId;
            }
        } catch(Exception e) {
            // device id not readable, keep it empty
        }
        linkState.phoneInfo = new m9(phoneName, imei);
        // Created after phoneInfo is set, so the link state is filled in before it is handed over;
        // the handler later works on this object's offer, running and queued maps.
        linkState.transfers = new FileTransfers(linkState);
        
        SharedPreferences prefs = linkState.context.getSharedPreferences("account_status", Context.MODE_PRIVATE);
        // The account comes back only when islogin is true; login(null, …) and logout both clear
        // that flag, so a stored account is then ignored on the next start.
        if(prefs.getBoolean("islogin", false)) {
            linkState.account = prefs.getString("account", null);
            prefs.getString("token", null);
        } else {
            linkState.account = null;
        }
    }
    
    @Override
    public final void onDestroy() {
    	android.os.Process.myPid();
        
    	super.onDestroy();
    	// Pending handler messages are dropped first, so no queued case runs after state becomes
    	// null below.
    	handler.removeCallbacksAndMessages(null);
    	CarLinkState linkState = state;
        if (linkState != null) {
            ConnectionReceiver receiver = linkState.connection;
            receiver.context.unregisterReceiver(receiver.receiver);
            Socket link = receiver.socket;
            if (link != null && linkState.sender == null) { // a link still opening; one that is up closes through sender
                try {
                    link.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Teardown order: the receiver is dropped, running is cleared, callbacks are emptied
            // so no remote client is called again, stopAll runs, then the references are released.
            linkState.connection = null;
        	linkState.running = false;
            linkState.callbacks.clear();
            linkState.stopAll();
            linkState.transfers = null;
        	linkState.mainHandler = null;
            state = null;
        }
    }
    
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The result is Service's default, which is START_STICKY for current target levels, so the
        // system recreates the service after killing it.
        return super.onStartCommand(intent, START_STICKY, startId);
    }
    
    @Override
    public final boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called when clients bind again later.
        return false;
    }
    
    /**
     * Carries reportProgress arguments to handler case 0x1001 and is also what gets sent on; note
     * the constructor order (code first) differs from reportProgress's order.
     */
    public static final class ProgressUpdate {
    	public final int code;
    	public final long peerId;
    	public final long size;
    	public final String path;
    	
    	public ProgressUpdate(int code, long peerId, long size, String path) {
    		this.peerId = peerId;
    		this.size = size;
    		this.code = code;
    		this.path = path;
    	}
    }
    
    /**
     * Carries the four shareRequest strings unchanged to handler case 0x1002.
     */
    public static final class ShareRequest {
    	public final String appId;
    	public final String appKey;
    	public final String deviceId;
    	public final String deviceName;
    	
    	public ShareRequest(String appId, String appKey, String deviceId, String deviceName) {
    		this.appId = appId;
    		this.appKey = appKey;
    		this.deviceId = deviceId;
    		this.deviceName = deviceName;
    	}
    }
    
    /**
     * Carries requestTransfer's transferId, taskId and path to case 0x1003; the length and
     * download arguments are not kept.
     */
    public static final class TransferStatus {
    	public final int transferId;
    	public final int taskId;
    	public final String path;
    	
    	public TransferStatus(int transferId, int taskId, String path) {
    		this.transferId = transferId;
    		this.taskId = taskId;
    		this.path = path;
    	}
    }
    
    /**
     * Carries sendFile's taskId (stored as peerId), size, path and name to case 0x1004.
     */
    public static final class SendRequest {
    	public final long peerId;
    	public final long size;
    	public final String path;
    	public final String name;
    	
    	public SendRequest(long peerId, long size, String path, String name) {
    		this.peerId = peerId;
    		this.size = size;
    		this.path = path;
    		this.name = name;
    	}
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread constructing the service, so these
     * cases run one at a time and never race each other.
     */
    public final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x1001: {
                	// Each what-code is posted only by the binder method that builds its matching
                	// holder type, so the casts hold.
                	ProgressUpdate prog = (ProgressUpdate) msg.obj;
                	CarLinkState linkState = state;
                	long peerId = prog.peerId;
                	long size = prog.size;
                	int code = prog.code;
                	String path = prog.path;
                	// Progress is only forwarded while linkStatus equals 6; any other status drops
                	// the update.
                	if (linkState.linkStatus != 6) {
                	    break;
                	}
                	if (linkState.callbacks.get(peerId) != null) {
                	    linkState.b.contains(size);
                	}
                	EventSender sender = linkState.sender;
                	if (sender != null) {
                	    // A fresh ProgressUpdate with the same four values goes to the sender.
                	    sender.send(new ProgressUpdate(code, peerId, size, path));
                	}
                    break;
                }
                case 0x1002: {
                	ShareRequest req = (ShareRequest) msg.obj;
                	CarLinkState linkState = state;
                	String appId = req.appId;
                	String appKey = req.appKey;
                	String deviceId = req.deviceId;
                	String deviceName = req.deviceName;
                	EventSender sender = linkState.sender;
                	if (sender != null) {
                	    sender.send(new ShareRequest(appId, appKey, deviceId, deviceName));
                	}
                    break;
                }
                case 0x1003: {
                	TransferStatus req = (TransferStatus) msg.obj;
                	CarLinkState linkState = state;
                	int transferId = req.transferId;
                	String path = req.path;
                	int taskId = req.taskId;
                	FileTransfers transfers = linkState.transfers;
                	// Removing the offer consumes it: a second request for the same transferId
                	// finds nothing, leaves task null and sends no reply.
                	TransferRecord record = transfers.receiveOffers.remove(transferId);
                	FileReceiver task;
                	if (record != null) {
                	    // A null path keeps the filePath that came with the offer.
                	    if (path != null) {
                	        record.filePath = path;
                	    }
                	    record.l = 0L;
                	    // The receiver is put into the receiving map before its thread starts, so
                	    // a 0x1005 message for this id arriving right afterwards can find and
                	    // close it.
                	    task = new FileReceiver(record, transfers.owner, transfers);
                	    transfers.receiving.put(transferId, task);
                	    transfers.receiving.size();
                	    new Thread(task).start();
                	} else {
                	    task = null;
                	}
                	// A reply goes out only when a receiver was created and linkStatus is still 6;
                	// it pairs the peer's transfer id and this task's port with the caller's
                	// taskId and the local address.
                	if (task != null && linkState.linkStatus == 6) {
                	    EventSender sender = linkState.sender;
                	    if (sender != null) {
                	        String address = linkState.connection.getLocalAddress();
                	        int port = task.port;
                	        int peerTransferId = task.info.peerTransferId;
                	        sender.send(new t1(peerTransferId, port, taskId, address));
                	    }
                	}
                    break;
                }
                case 0x1004: {
                	SendRequest req = (SendRequest) msg.obj;
                	CarLinkState linkState = state;
                	long peerId = req.peerId;
                	long size = req.size;
                	String path = req.path;
                	String name = req.name;
                	// Without linkStatus 6 and a sender the request is dropped, while sendFile has
                	// already returned 0 to the caller.
                	if (linkState.linkStatus == 6 && linkState.sender != null) {
                	    FileTransfers transfers = linkState.transfers;
                	    // looks for a running transfer of the same file; the outcome is not used
                	    boolean pending = false;
                	    Iterator<FileSender> running = transfers.sending.values().iterator();
                	    while (!pending && running.hasNext()) {
                	        pending = path.equals(running.next().info.filePath);
                	    }
                	    if (!pending) {
                	        Iterator<TransferRecord> offered = transfers.sendOffers.values().iterator();
                	        while (!pending && offered.hasNext()) {
                	            pending = path.equals(offered.next().filePath);
                	        }
                	    }
                	    if (!pending) {
                	        Iterator<FileSender> queued = transfers.queuedSends.iterator();
                	        while (!pending && queued.hasNext()) {
                	            pending = path.equals(queued.next().info.filePath);
                	        }
                	    }
                	    File file = new File(path);
                	    String device = linkState.deviceName;
                	    // The counter is bumped before use, so if lastId was 4 this offer gets id
                	    // 5, the key in sendOffers and the id sent to the peer and the callback.
                	    transfers.lastId++;
                	    TransferRecord record = new TransferRecord();
                	    record.peerId = peerId;
                	    record.size = size;
                	    record.filePath = path;
                	    record.deviceName = device;
                	    record.isSender = true;
                	    int id = record.transferId = transfers.lastId;
                	    record.name = name;
                	    transfers.sendOffers.put(id, record);
                	    int transferId = transfers.lastId;
                	    EventSender sender = linkState.sender;
                	    String fileName = file.getName();
                	    // File.length() returns 0 for a missing file, so fileLength is 0 then,
                	    // while size keeps the caller's value.
                	    long length = file.length();
                	    record.fileLength = length;
                	    // The iv gets the new transferId, peerId, caller size, on-disk length,
                	    // file name and display name.
                	    sender.send(new iv(transferId, peerId, size, length, fileName, name));
                	    TransferInfo info = new TransferInfo(linkState.deviceName, path, true, file.length(),
                	            peerId, size, transferId, name);
                	    info.status = 1;
                	    // The local callback is told only when a device name is known and a
                	    // callback is registered under peerId, the same key registerCallback uses.
                	    if (linkState.deviceName != null) {
                	        try {
                	            IRemoteCallback callback = linkState.callbacks.get(peerId);
                	            if (callback != null) {
                	                callback.onFileTransferStatus(info);
                	            }
                	        } catch (RemoteException e) {
                	            e.printStackTrace();
                	        }
                	    }
                	}
                    break;
                }
                case 0x1005: {
                	// Applies one error code to the transfer wherever its id may sit: send offers,
                	// receive offers, running senders, running receivers and the send queue.
                	TransferInfo info = (TransferInfo) msg.obj;
                	CarLinkState linkState = state;
                	int transferId = info.transferId;
                	FileTransfers transfers = linkState.transfers;
                	int errCode = info.errorCode;
                	// A pending send offer is reported to the owner as a new TransferInfo with
                	// status 5 and the given error code, then removed; remove is a no-op when
                	// absent.
                	TransferRecord sendRecord = transfers.sendOffers.get(transferId);
                	if (sendRecord != null) {
                	    TransferInfo status = new TransferInfo(sendRecord.deviceName, sendRecord.filePath, sendRecord.isSender,
                	            sendRecord.fileLength, sendRecord.peerId, sendRecord.size, sendRecord.transferId, sendRecord.name);
                	    status.errorCode = errCode;
                	    status.status = 5;
                	    transfers.owner.onSendFileStatus(status);
                	}
                	transfers.sendOffers.remove(transferId);
                	// Same treatment for a pending receive offer, reported through
                	// onReceiveFileStatus.
                	TransferRecord receiveRecord = transfers.receiveOffers.get(transferId);
                	if (receiveRecord != null) {
                	    TransferInfo status = new TransferInfo(receiveRecord.deviceName, receiveRecord.filePath,
                	            receiveRecord.isSender, receiveRecord.fileLength, receiveRecord.peerId, receiveRecord.size,
                	            receiveRecord.transferId, receiveRecord.name);
                	    status.errorCode = errCode;
                	    status.status = 5;
                	    transfers.owner.onReceiveFileStatus(status);
                	}
                	transfers.receiveOffers.remove(transferId);
                	FileSender sender = transfers.sending.get(transferId);
                	// Running tasks have their own TransferInfo changed in place rather than
                	// reported here.
                	if (sender != null) {
                	    TransferInfo current = sender.info;
                	    current.errorCode = errCode;
                	    current.status = 5;
                	}
                	FileReceiver receiver = transfers.receiving.get(transferId);
                	if (receiver != null) {
                	    TransferInfo current = receiver.info;
                	    current.status = 5;
                	    current.errorCode = errCode;
                	}
                	// Only the first queued sender with this id is reported and removed; breaking
                	// right after remove keeps the for-each iterator from throwing
                	// ConcurrentModificationException.
                	for (FileSender queued : transfers.queuedSends) {
                	    TransferInfo current = queued.info;
                	    if (current.transferId != transferId) {
                	        continue;
                	    }
                	    current.errorCode = errCode;
                	    current.status = 5;
                	    transfers.owner.onSendFileStatus(current);
                	    transfers.queuedSends.remove(queued);
                	    break;
                	}
                	EventSender eventSender = linkState.sender;
                	if (eventSender != null) {
                	    boolean isSender = info.isSender;
                	    // The sending side is named by its own transferId, the receiving side by
                	    // peerTransferId, the id the other end uses.
                	    if (isSender) {
                	        eventSender.send(new j6(info.transferId, info.errorCode, isSender));
                	    } else {
                	        eventSender.send(new j6(info.peerTransferId, info.errorCode, isSender));
                	    }
                	}
                	FileSender running = transfers.sending.get(transferId);
                	if (running != null) {
                	    running.info.status = 5;
                	    try {
                	        // Closing the socket makes any I/O blocked on it fail with an
                	        // exception; status was set to 5 just above.
                	        running.socket.close();
                	    } catch (IOException e) {
                	        e.printStackTrace();
                	    }
                	}
                	FileReceiver listening = transfers.receiving.get(transferId);
                	if (listening != null) {
                	    listening.info.status = 5;
                	    try {
                	        ServerSocket serverSocket = listening.server;
                	        // Either socket may not exist yet, for example before a connection is
                	        // accepted, hence the separate null checks.
                	        if (serverSocket != null) {
                	            serverSocket.close();
                	        }
                	        Socket socket = listening.socket;
                	        if (socket != null) {
                	            socket.close();
                	        }
                	    } catch (IOException e) {
                	        e.printStackTrace();
                	    }
                	}
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    /**
     * These methods run on binder threads; only register and unregister are synchronized, on this
     * stub.
     */
    public final IRemoteCarKit.Stub binder = new IRemoteCarKit.Stub() {
    	
        @Override
        public void login(String account, String token)
                throws RemoteException {
            Context context = CarKitService.this.getApplicationContext();
            context.getPackageManager().getNameForUid(Binder.getCallingUid());
            CarLinkState linkState = state;
            linkState.account = account;
            SharedPreferences prefs = linkState.context.getSharedPreferences("account_status", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // A null account only flips islogin to false; the previously stored account and token
            // stay in preferences.
            if (account == null) {//mark local not login
                editor.putBoolean("islogin", false);
            } else {
                editor.putString("account", account);
                editor.putString("token", token);
                editor.putBoolean("islogin", true);
            }
            // commit writes synchronously, so a restart right after reads the new values.
            editor.commit();
            
            EventSender sender = linkState.sender;
            // The v1 always carries true here, even when account is null.
            if (sender != null) 
            	sender.send(new v1(linkState.account, true));
        }
        
        @Override
        public boolean isSupported(String feature) throws RemoteException {
        	return false;
        }
        
        @Override
        public String getConnectedDevice()
                throws RemoteException {
            CarLinkState linkState = state;
            // Returns a name only while linkStatus is 6; the name itself may still be null.
            return linkState.linkStatus == 6 ? linkState.deviceName : null;
        }
        
       @Override
        public void reserved1() throws RemoteException {
            // Only dereferences state; no other effect.
            state.getClass();
        }
        
       @Override
        public void reserved2() throws RemoteException {
            state.getClass();
        }
        
       // Ignores its arguments.
       @Override
        public void setOption(String category, String option) throws RemoteException {
        }
        
       @Override
        public int getOption(String category, String option) throws RemoteException {
    	   // Always 0 regardless of category or option.
    	   return 0;
        }
        
        @Override
        public void logout()
                throws RemoteException {
            CarLinkState linkState = state;
            // Clears the account in memory and islogin on disk; the stored account and token keys
            // are left as they are.
            linkState.account = null;
            SharedPreferences prefs = linkState.context.getSharedPreferences("account_status", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("islogin", false);
            editor.commit();
            EventSender sender = linkState.sender;
            if (sender != null) 
            	sender.send(new v1("", false));
        }
        
        @Override
        public synchronized int registerCallback(long taskId, IRemoteCallback callback) throws RemoteException {
            CarLinkState linkState = state;
            int result;
            if (linkState.callbacks.get(taskId) == null) {
                linkState.clientIds.add(taskId);
                result = 0;
                linkState.callbacks.put(taskId, callback);
            } else {
                IRemoteCallback previous = linkState.callbacks.get(taskId);
                if (previous != null) {
                    try {
                        previous.onCallbackReplaced();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                linkState.callbacks.remove(taskId);
                linkState.callbacks.put(taskId, callback);
                result = 2;
            }
            // clientIds is a TreeSet, so the list is in ascending order: ids registered as 7 then
            // 3 produce ["3","7"], sent to every callback including the new one.
            TreeSet<Long> ids = linkState.clientIds;
            ArrayList<String> idList = new ArrayList<>();
            for (Long id : ids) {
                idList.add(String.valueOf(id.longValue()));
            }
            for (IRemoteCallback registered : linkState.callbacks.values()) {
                try {
                    registered.onClientListChanged(idList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Only the newly registered callback is told the current connection, and only when
            // linkStatus is 6 and a device name is known.
            if (linkState.linkStatus == 6) {
                String device = linkState.deviceName;
                if (device != null) {
                    ConnectionStatusInfo info = new ConnectionStatusInfo(device, 1, linkState.address, linkState.port);
                    try {
                        callback.onConnectionStatusChanged(info);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            Objects.toString(linkState.clientIds);
            if (linkState.sender != null) {
                // The qr carries just the one newly registered id, sent also when the callback was
                // a replacement.
                ArrayList<Long> added = new ArrayList<>();
                added.add(taskId);
                EventSender sender = linkState.sender;
                sender.send(new qr(added));
            }
            return result;
        }
        
        @Override
        public synchronized void unregisterCallback(long taskId) throws RemoteException {
            CarLinkState linkState = state;
            // Unknown ids make both removals no-ops, but every remaining callback is still sent
            // the list and the peer still gets a y10.
            linkState.callbacks.remove(taskId);
            linkState.clientIds.remove(taskId);
            TreeSet<Long> ids = linkState.clientIds;
            ArrayList<String> idList = new ArrayList<>();
            for (Long id : ids) {
                idList.add(String.valueOf(id.longValue()));
            }
            for (IRemoteCallback registered : linkState.callbacks.values()) {
                try {
                    registered.onClientListChanged(idList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Objects.toString(linkState.clientIds);
            EventSender sender = linkState.sender;
            if (sender != null) {
                sender.send(new y10(taskId));
            }
        }
                
        @Override
        public void shareRequest(String appId, String appKey, String deviceId, String deviceName) throws RemoteException {
        	ShareRequest req = new ShareRequest(appId, appKey, deviceId, deviceName);
        	// obtainMessage sets what and obj together; the call returns before the handler has
        	// run.
        	Message msg = handler.obtainMessage(0x1002, req);
            msg.sendToTarget();
        }
        
        @Override
        public void notifyEvent(String category, String action, String data) throws RemoteException {
        	CarLinkState linkState = state;
        	EventSender sender = linkState.sender;
            // Sent directly from the binder thread, without going through the handler.
            if (sender != null) 
            	sender.send(new ov(category, action, data));
        }
        
        @Override
        public void updateTransfer(TransferInfo info) throws RemoteException {
            // The caller's TransferInfo object itself is posted; only its ids, isSender and
            // errorCode are read by case 0x1005.
            Message msg = handler.obtainMessage(0x1005, info);
            msg.sendToTarget();
        }
    
        @Override
        public void requestTransfer(int transferId, String path, int taskId, long length, boolean download) throws RemoteException {
            // length and download are not passed on to the handler.
            TransferStatus req = new TransferStatus(transferId, taskId, path);
            Message msg = handler.obtainMessage(0x1003, req);
            msg.sendToTarget();
        }

        @Override
        public int disconnect(String having) throws RemoteException {
            CarLinkState linkState = state;
            // linkStatus is set to 3 before dropLink runs; the method always returns 0.
            linkState.linkStatus = 3;
            linkState.dropLink();
            return 0;
        }
        
        @Override
        public void setPhoneName(String name) throws RemoteException {
            CarLinkState linkState = state;
            // Updates both the in-memory phone name and the stored one that onCreate reads on the
            // next start.
            linkState.phoneInfo.a = name;
            SharedPreferences prefs = linkState.context.getSharedPreferences("phoneinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("phoneName", name);
            editor.commit();
        }
        
        @Override
        public int reportProgress(long task, long length, int code, String path) throws RemoteException {
            // task becomes peerId and length becomes size in the holder; the method returns 0
            // before the update is handled.
            ProgressUpdate prog = new ProgressUpdate(code, task, length, path);
            Message msg = handler.obtainMessage(0x1001, prog);
            msg.sendToTarget();
            return 0;
        }

        @Override
        public int sendFile(long taskId, long size, String path, String name) throws RemoteException {
            // Always returns 0; whether the send is offered is decided later in case 0x1004.
            SendRequest req = new SendRequest(taskId, size, path, name);
            Message msg = handler.obtainMessage(0x1004, req);
            msg.sendToTarget();
            return 0;
        }

        @Override
        public void stopService(String callerPackage) throws RemoteException {
            CarLinkState linkState = state;
            // running is cleared and the s9 is sent before stopTransfers and stopAll run.
            linkState.running = false;
            EventSender sender = linkState.sender;
            if (sender != null) 
            	sender.send(new s9());
            linkState.stopTransfers();
            linkState.stopAll();
        }
        
        @Override
        public void test() throws RemoteException {
            // Only dereferences state; no other effect.
            state.getClass();
        }
    };
    
}
