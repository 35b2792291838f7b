// Stand-in for the face SDK's wish config bean, which can't be had here.
package com.dtf.face.config;

public class WishConfig {
}
