package com.prisavan.zhanshi.activity;

import android.app.Activity;

/**
 * 展视直播间（livesource 2，播放器 SDK 不在此构建中，只需能带参数打开）
 */
public class LiveChatRoomActivity extends Activity {
}
