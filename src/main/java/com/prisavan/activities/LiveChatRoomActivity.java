package com.prisavan.activities;

import android.app.Activity;

/**
 * 直播间（livesource 1，播放器 SDK 不在此构建中，只需能带参数打开）
 */
public class LiveChatRoomActivity extends Activity {
}
