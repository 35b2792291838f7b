/*
 * Fills the shared VerifyManager from the intent extras and registers this activity as its result
 * callback and flow check. It then builds a FaceVerifyView and hands it to a FaceVerifyPresenter,
 * which does the capture. Every lifecycle event, back press and activity result is forwarded to
 * that presenter. When the flow ends, gotoNextFlow turns the code and message into this activity's
 * result through sendResAndExit, and onDestroy releases the manager's state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dtf.face.config.OSSConfig;
import com.dtf.face.config.Protocol;
import com.dtf.face.network.model.NetworkEnv;
import com.dtf.face.verify.IFlowCheck;
import com.dtf.face.verify.IVerifyResultCallBack;
import com.dtf.face.verify.R;

import java.util.Map;

/**
 * The face-verification screen. Start it for a result with the extras below; it finishes with
 * RESULT_OK and the result's "code" and "message" (the code's text when the result has no message).
 */
public class FaceVerifyActivity extends Activity implements IVerifyResultCallBack, IFlowCheck {
    public static final String EXTRA_CERTIFY_ID = "certifyId";
    public static final String EXTRA_META_INFO = "metaInfo";
    /** The protocol, JSON of a com.dtf.face.config.Protocol. */
    public static final String EXTRA_PROTOCOL = "protocol";
    /** Where verification requests go. */
    public static final String EXTRA_VERIFY_URL = "verifyUrl";
    /** Optional object storage settings, JSON of a com.dtf.face.config.OSSConfig. */
    public static final String EXTRA_OSS_CONFIG = "ossConfig";

    private final FaceVerifyPresenter presenter = new FaceVerifyPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dtf_activity_face_verify);
        Intent intent = getIntent();
        VerifyManager manager = VerifyManager.getInstance();
        manager.setAppContext(this);
        manager.setCertifyId(intent.getStringExtra(EXTRA_CERTIFY_ID));
        manager.setMetaInfo(intent.getStringExtra(EXTRA_META_INFO));
        manager.setProtocol(JSON.parseObject(intent.getStringExtra(EXTRA_PROTOCOL), Protocol.class));
        manager.updateEncryptionEnabled();
        NetworkEnv networkEnv = new NetworkEnv();
        networkEnv.url = intent.getStringExtra(EXTRA_VERIFY_URL);
        manager.setNetworkEnv(networkEnv);
        String ossConfig = intent.getStringExtra(EXTRA_OSS_CONFIG);
        // Without the extra, setOssConfig is not called, so the manager keeps whatever OSS setting
        // it already holds.
        if (ossConfig != null) {
            manager.setOssConfig(JSON.parseObject(ossConfig, OSSConfig.class));
        }
        // Both roles are registered before the presenter is created, so the manager holds them by
        // the time the presenter starts.
        manager.setVerifyResultCallBack(this).setFlowCheck(this);
        FaceVerifyView view = new FaceVerifyView(this);
        // The same view is passed to onCreate and then to onViewAttach, in that order, following
        // the FaceVerifyLifecycle steps.
        presenter.onCreate(view, this);
        presenter.onViewAttach(view, this);
    }

    @Override
    public void sendResAndExit(String code, String message) {
        // setResult only stores the result; the caller receives it once this activity finishes.
        setResult(RESULT_OK, new Intent().putExtra("code", code)
                .putExtra("message", !TextUtils.isEmpty(message) ? message : VerifyManager.getInstance().getErrorMessage(code)));
    }

    /** The next step is the caller's: it hears the code as this screen's result. */
    @Override
    public boolean gotoNextFlow(Context context, String code, String message, Map<String, Object> extras) {
        sendResAndExit(code, message);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the shared manager is released, and both happen before
        // the framework's own onDestroy.
        presenter.onDestroy();
        VerifyManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The framework's default back handling, which finishes the activity, runs only when the
        // presenter reports back as not handled.
        if (!presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
