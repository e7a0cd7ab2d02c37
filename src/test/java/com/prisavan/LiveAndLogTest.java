/*
 * Tests for LiveVideoLoader, EventTracker and AppLogger, run inside a started MainActivity or the
 * test application. Live tests check which room activity opens and with which extras, the toasts
 * for bad channels and network failure, and that the loading dialog is closed; handler messages
 * bring back the last play position and the audition result. Log tests cover entry fields,
 * queueing in App.pendingLogs, upload to the stub's log store, and the daily log files with their
 * pruning.
 */
package com.prisavan;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.LiveParametersV2;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.support.AppLogger;
import app.support.EventTracker;
import app.support.LiveVideoLoader;
import apphost.AppHost;

public class LiveAndLogTest extends AppTestSupport {
    /**
     * Message.obtain(msg) stores a copy, because the Looper recycles the original once
     * handleMessage returns.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    @Test
    public void liveRoomIsChosenByTheChannelsLiveSource() throws Exception {
        MainActivity main = startMain();
        // The live source of channel 7003 sends it to the zhanshi room with channel number, course
        // id, course name, module "2" and parameters whose videocode is room-7003. No loading
        // dialog may stay open.
        new LiveVideoLoader(main, "7003", null, "501", "Quality").requestPlayback();
        Intent room = awaitRoom(com.prisavan.zhanshi.activity.LiveChatRoomActivity.class);
        assertEquals("7003", room.getStringExtra("channelnumber"));
        assertEquals("501", room.getStringExtra("courseId"));
        assertEquals("Quality", room.getStringExtra("courseName"));
        assertEquals("2", room.getStringExtra("module"));
        assertEquals("room-7003", ((LiveParametersV2) room.getSerializableExtra("liveParameters")).getVideocode());
        assertFalse(loadingShown());

        // Channel 7001 with module argument "3" opens the other LiveChatRoomActivity, and the
        // Intent's module extra carries "3".
        new LiveVideoLoader(main, "7001", "3", "501", 9).requestVideoUrl("hd");
        room = awaitRoom(com.prisavan.activities.LiveChatRoomActivity.class);
        assertEquals("3", room.getStringExtra("module"));
    }

    @Test
    public void liveErrorsAreShownAndTheLoadingDialogCloses() throws Exception {
        MainActivity main = startMain();
        // Each pair is a channel and its expected toast: fixed texts for two known bad states, and
        // the server's own text for an unknown channel.
        String[][] cases = {{"7002", "直播播放地址错误，请联系客服处理！"}, {"7004", "直播正在完善中，请耐心等待！"},
                {"7999", "no such live channel 7999"}};
        for (String[] c : cases) {
            new LiveVideoLoader(main, c[0], true).requestPlayback();
            assertTrue(c[0], host.until(() -> c[1].equals(ShadowToast.getTextOfLatestToast()), 8000));
            assertFalse(loadingShown());
        }
        // A network failure must show network_error and still close the loading dialog.
        serverDown();
        new LiveVideoLoader(main, "7001", true).requestPlayback();
        assertTrue(host.until(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(loadingShown());
    }

    @Test
    public void lastPlayPositionComesBackInTheMessage() throws Exception {
        MainActivity main = startMain();
        // For v100 the stub holds a position, so the message has what 0x1312, arg1 360 and arg2
        // 12. For the unknown v999 both args are 0, and the call is written to today's log.
        LiveVideoLoader.fetchLastPlayPosition(main, handler, "501", "1", "v100");
        assertTrue(host.until(() -> messages.size() == 1, 8000));
        assertEquals(0x1312, messages.get(0).what);
        assertEquals(360, messages.get(0).arg1);
        assertEquals(12, messages.get(0).arg2);

        LiveVideoLoader.fetchLastPlayPosition(main, handler, "501", "1", "v999");
        assertTrue(host.until(() -> messages.size() == 2, 8000));
        assertEquals(0, messages.get(1).arg1);
        assertEquals(0, messages.get(1).arg2);
        assertTrue(new String(Files.readAllBytes(todaysLog().toPath()), "UTF-8").contains("getLastPlayPosition"));
    }

    @Test
    public void auditionClassCheckAnswersWhetherTheStandardIsMissed() {
        MainActivity main = startMain();
        // Each call posts what 0x1316 with a Boolean obj: false for v100, then true for v200, in
        // the order of the calls.
        LiveVideoLoader.checkAuditionClass(main, handler, "1", "501", "1", "v100");
        LiveVideoLoader.checkAuditionClass(main, handler, "1", "501", "1", "v200");
        assertTrue(host.until(() -> messages.size() == 2, 8000));
        assertEquals(0x1316, messages.get(0).what);
        assertEquals(false, messages.get(0).obj);
        assertEquals(true, messages.get(1).obj);
    }

    @Test
    public void entriesAreBuiltQueuedAndUploaded() throws Exception {
        // The fourth value is the stay time: "0" leaves AppPageStayTime out and "12" adds it.
        // Projectbelong "2", app name, market, apiStage "PE", EquipmentID and clientIp are filled
        // in by buildEntry.
        JSONObject entry = EventTracker.buildEntry(app, "info", "click", "Main", "0", "/p", "a=1", "200", "", "", "5", "10", "20", "3");
        assertEquals("2", entry.getString("Projectbelong"));
        assertEquals(app.getString(R.string.app_name), entry.getString("appName"));
        assertEquals(App.market, entry.getString("Market"));
        assertEquals("PE", entry.getString("apiStage"));
        assertTrue(entry.has("EquipmentID") && entry.has("clientIp"));
        assertFalse(entry.has("AppPageStayTime"));
        assertEquals("12", EventTracker.buildEntry(app, "info", "stay", "Main", "12", "", "", "", "", "", "", "", "", "").getString("AppPageStayTime"));

        EventTracker.queueEntry(app, "info", "click", "Main", "0", "/p", "", "", "", "", "", "", "", "");
        EventTracker.queueEntry(app, "warn", "stay", "Find", "8", "/q", "", "", "", "", "", "", "", "");
        // Each queueEntry appends one entry. A successful upload sets the queue to null, and the
        // stub's store grows by the same count, with the newest entry last.
        assertEquals(2, App.pendingLogs.length());
        int before = AppHost.server().logs().size();
        EventTracker.uploadLogs(App.pendingLogs); // the log store takes HTTPS only
        assertTrue(host.until(() -> App.pendingLogs == null, 5000));
        List<JsonObject> logs = AppHost.server().logs();
        assertEquals(before + 2, logs.size());
        assertEquals("Find", logs.get(logs.size() - 1).get("AppPageName").getAsString());
    }

    @Test
    public void failedUploadKeepsTheQueueAndNoNetworkDropsIt() throws Exception {
        EventTracker.queueEntry(app, "info", "click", "Main", "0", "/p", "", "", "", "", "", "", "", "");
        // A failed upload keeps the very same array instance queued. With no network, the queue is
        // dropped at once, before the next line runs.
        JSONArray queued = App.pendingLogs;
        serverDown();
        EventTracker.uploadLogs(queued);
        host.run(1500);
        assertSame(queued, App.pendingLogs);

        offline();
        EventTracker.uploadLogs(queued);
        assertNull(App.pendingLogs);
    }

    @Test
    public void loggerWritesWarningsToTheDaysFileAndKeepsFifteen() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "ytklog");
        dir.mkdirs();
        // Twenty dated files are created, 20000110 to 20000129. A warning adds today's file,
        // making 21, and pruning to 15 deletes the six oldest (10 to 15): 20000115 goes and
        // 20000129 stays.
        for (int i = 10; i < 30; i++) {
            new File(dir, "200001" + i + ".txt").createNewFile();
        }
        AppLogger.isDebug = false;
        // With isDebug false, info writes nothing to logcat. warn writes one line to today's file
        // with date, time, level label, tag and message.
        AppLogger.info("Tag", "quiet");
        assertTrue(ShadowLog.getLogsForTag("Tag").isEmpty());
        AppLogger.warn("Tag", "careful");
        String text = new String(Files.readAllBytes(todaysLog().toPath()), "UTF-8");
        assertTrue(text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d warn的日志 Tag careful\\s*"));
        assertEquals(15, dir.list().length);
        assertFalse(new File(dir, "20000115.txt").exists());
        assertTrue(new File(dir, "20000129.txt").exists());

        // debug reaches logcat at Log.DEBUG only while isDebug is true; the finally restores false
        // so later tests keep the quiet default.
        AppLogger.isDebug = true;
        try {
            AppLogger.debug("Tag", "loud");
        } finally {
            AppLogger.isDebug = false;
        }
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("Tag").get(0).type);
    }

    private Intent awaitRoom(Class<?> type) {
        // Waits up to 8000 ms, then returns the first matching Intent.
        assertTrue(host.until(() -> started(type) != null, 8000));
        return started(type);
    }

    private static boolean loadingShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Any dialog that is showing counts here, not only a loading one.
        return d != null && d.isShowing();
    }

    private static File todaysLog() {
        // Today's file is named by the local date in yyyyMMdd under ytklog, the file the warning
        // test reads back.
        return new File(Environment.getExternalStorageDirectory(), "ytklog/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
    }
}
