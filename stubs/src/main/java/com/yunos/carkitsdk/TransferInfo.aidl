package com.yunos.carkitsdk;

parcelable TransferInfo;
