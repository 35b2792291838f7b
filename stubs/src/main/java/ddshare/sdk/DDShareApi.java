package ddshare.sdk;

import android.content.Intent;

/**
 * Stand-in for the share SDK (outside code, not available here): only what the app's share
 * callback uses. The partner app starts the callback screen with these extras.
 */
public class DDShareApi {
    public static final String EXTRA_TYPE = "ddshare.type";
    public static final String EXTRA_TRANSACTION = "ddshare.transaction";
    public static final String EXTRA_ERR_CODE = "ddshare.errCode";
    public static final String EXTRA_ERR_STR = "ddshare.errStr";
    public static final int TYPE_REQ = 1;
    public static final int TYPE_RESP = 2;

    public interface Handler {
        void onReq(Req req);

        void onResp(Resp resp);
    }

    public static class Req {
        public String transaction;
    }

    public static class Resp {
        public String transaction;
        public int errCode;
        public String errStr;
    }

    /**
     * Hands a request or response carried by the intent to the handler; false when the intent
     * carries neither.
     */
    public static boolean handleIntent(Intent intent, Handler handler) {
        if (intent == null) {
            return false;
        }
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (type == TYPE_REQ) {
            Req req = new Req();
            req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onReq(req);
            return true;
        }
        if (type == TYPE_RESP) {
            Resp resp = new Resp();
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
        return false;
    }
}
