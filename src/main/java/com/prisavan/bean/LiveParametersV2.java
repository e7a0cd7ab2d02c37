/*
 * Serializable holder of live-stream parameters, all kept as strings. Getters exist only for
 * livesource, videocode and livetype.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 直播参数
 */
public class LiveParametersV2 implements Serializable {
    private String livesource;
    private String videocode;
    private String livetype;
    private String channelnumber;
    private String name;

    public String getLivesource() {
        return livesource;
    }

    public String getVideocode() {
        return videocode;
    }

    public String getLivetype() {
        return livetype;
    }
}
