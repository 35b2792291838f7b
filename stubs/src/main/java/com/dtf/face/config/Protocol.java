// Stand-in for the face SDK's protocol bean, which can't be had here.
package com.dtf.face.config;

public class Protocol {
    public ProtocolContent protocolContent;
}
