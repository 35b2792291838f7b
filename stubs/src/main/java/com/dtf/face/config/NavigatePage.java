// Stand-in for the face SDK's navigation page bean, which can't be had here.
package com.dtf.face.config;

public class NavigatePage {
    public boolean needRareCharUi;

    public boolean isNeedRareCharUi() {
        return needRareCharUi;
    }
}
