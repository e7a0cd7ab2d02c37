/*
 * Stand-in for the Udesk customer chat SDK (no registry serves it): opens no chat, only keeps the chat id and config it is handed.
 */
package cn.udesk;

import android.content.Context;

import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();
    public String lastChatId;
    public UdeskConfig lastConfig;

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void entryChat(Context context, UdeskConfig config, String id) {
        lastConfig = config;
        lastChatId = id;
    }
}
