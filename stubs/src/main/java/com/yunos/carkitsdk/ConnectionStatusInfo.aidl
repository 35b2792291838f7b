package com.yunos.carkitsdk;

parcelable ConnectionStatusInfo;
