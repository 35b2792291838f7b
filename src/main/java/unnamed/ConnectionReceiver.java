package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The link to the car's head unit. A connectivity change asks the handler to CONNECT; connect() opens
 * the link to the address in prefs "carinfo" (host, port) and posts CONNECTED with the head unit's
 * name (its first line), RECEIVED with each later JSON line, and CLOSED when the link ends.
 */
public class ConnectionReceiver {
    public static final int CONNECT = 1;
    public static final int CONNECTED = 2;
    public static final int RECEIVED = 3;
    public static final int CLOSED = 4;

    public final Context context;
    public final BroadcastReceiver receiver;
    public volatile Socket socket;
    private final Handler handler;
    private volatile boolean open;

    public ConnectionReceiver(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                handler.sendEmptyMessage(CONNECT);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler);
    }

    /** Opens the link unless one is open or no head unit is set. */
    public void connect() {
        SharedPreferences prefs = context.getSharedPreferences("carinfo", Context.MODE_PRIVATE);
        String host = prefs.getString("host", null);
        if (host == null || open) {
            return;
        }
        open = true;
        int port = prefs.getInt("port", 0);
        Socket link = socket = new Socket();
        new Thread(() -> {
            try (Socket s = link) {
                s.connect(new InetSocketAddress(host, port));
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                handler.obtainMessage(CONNECTED, JSON.parseObject(in.readLine()).getString("name")).sendToTarget();
                for (String line; (line = in.readLine()) != null; ) {
                    handler.obtainMessage(RECEIVED, JSON.parseObject(line)).sendToTarget();
                }
            } catch (Exception e) { // refused, dropped or closed here: the link ends
            }
            open = false;
            handler.sendEmptyMessage(CLOSED);
        }).start();
    }

    /** This end's address on the link. */
    public String getLocalAddress() {
        return socket.getLocalAddress().getHostAddress();
    }
}
