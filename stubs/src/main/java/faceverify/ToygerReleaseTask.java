// Stand-in for the face SDK's final engine cleanup, which can't be had here: it drops the engine
// settings of the ended screen.
package faceverify;

import unnamed.FaceVerifyState;

public class ToygerReleaseTask implements Runnable {
    private final FaceVerifyState state;

    public ToygerReleaseTask(FaceVerifyState state) {
        this.state = state;
    }

    @Override
    public void run() {
        synchronized (state) {
            state.toygerConfig.clear();
            state.configSynced = false;
        }
    }
}
