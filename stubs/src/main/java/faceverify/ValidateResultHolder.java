// Stand-in for the face SDK's extra-check result holder, which can't be had here.
package faceverify;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultHolder {
    public List<byte[]> frames = new ArrayList<byte[]>();
    public List<String> frameNames = new ArrayList<String>();
    public String chameleon;
    public JSONObject extInfo;

    public void release() {
        frames.clear();
        frameNames.clear();
    }
}
