// Stand-in for the face SDK's solution config bean, which can't be had here.
package com.dtf.face.config;

public class SolutionConfig {
    public NavigatePage navi;
}
