package com.amap.api.services.replay;

/** To the head unit: the account logged in or out. */
public final class v1 {
    public final String account;
    public final boolean login;

    public v1(String account, boolean login) {
        this.account = account;
        this.login = login;
    }
}
