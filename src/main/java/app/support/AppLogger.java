/*
 * Routes app log messages: verbose, debug and info go to Android logcat only while isDebug is
 * true, while warn and error also go to logcat in debug mode and are appended to a daily text file
 * on external storage in every mode. writeToFile builds a timestamped line, sets the logPath
 * folder and appends to the file named after today's date. It then calls cleanOldLogs, which
 * prunes that same folder using the logPath just set. writeToFile is synchronized, and the two
 * shared SimpleDateFormat fields and logPath are used only inside it or inside cleanOldLogs, which
 * it calls, so one writer at a time touches them.
 */
package app.support;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * 全局类，App 日志输出器。所有的日志最终输出点都是这里，所有日志可以统一管理和优化。
 *
 */
public class AppLogger {
    /**
     * debug
     */
    public static boolean isDebug = false;

    private static int days = 5;
    /**
     * 日志文件格式
     */
    private static String logfile = ".txt";

    /**
     * 保存日志的子路径
     */
    private static String logPath;

    /**
     * 打印日志的时间格yyyy-MM-dd HH:mm:ss
     */
    @SuppressLint({"SdCardPath", "SimpleDateFormat"})
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 日志文件格式yyyyMMdd
     */
    private static SimpleDateFormat logfileFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * TAG, Log.v
     *
     * @param tag
     * @param msg
     */
    public static void verbose(String tag, String msg) {
        // Nothing reaches logcat unless isDebug is true; a null or empty msg is swapped for a
        // placeholder so the logcat line is never blank.
        if (isDebug) {
            Log.v(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    /**
     * TAG, Log.d
     *
     * @param tag
     * @param msg
     */
    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    /**
     * TAG, Log.i
     *
     * @param tag
     * @param msg
     */
    public static void info(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    /**
     * TAG, Log.w
     *
     * @param tag
     * @param msg
     */
    public static void warn(String tag, String msg) {
        if (isDebug) {
            // The placeholder is stored back into msg, so in debug mode the file line carries it
            // too; outside debug mode msg reaches writeToFile unchanged.
            msg = TextUtils.isEmpty(msg) ? "msg is null" : msg;
            Log.w(tag, msg);
        }
        // Runs whatever isDebug is, so warnings are persisted to the daily file in release builds
        // as well; the first argument is the level label written into the line.
        writeToFile("warn\u7684\u65e5\u5fd7", tag, msg);
    }

    /**
     * TAG, Log.e
     *
     * @param tag
     * @param msg
     */
    public static void error(String tag, String msg) {
        if (isDebug) {
            msg = TextUtils.isEmpty(msg) ? "msg is null" : msg;
            Log.e(tag, msg);
        }
        // As in warn, the file write happens regardless of isDebug, here with the error level
        // label.
        writeToFile("error\u7684\u65e5\u5fd7", tag, msg);
    }

    /**
     * Each call opens today's file, appends one line and closes it, so no writer is held between
     * calls; an IOException is printed and otherwise ignored, and pruning still runs afterwards.
     */
    private static synchronized void writeToFile(String logLevel, String tag, String msg) {
        //获取今天日期
        Date nowTime = new Date();
        // The eight-digit yyyyMMdd stamp becomes the file name, so one file collects a whole day's
        // entries. Each line is the full timestamp, level label, tag and message, separated by
        // single spaces.
        String dateStr = logfileFormat.format(nowTime);
        //纪录日志格式
        String logText = myLogSdf.format(nowTime) + " " + logLevel + " " + tag + " " + msg;
        // The switched string is a fixed literal that matches none of the case labels, so the
        // default branch is the one that sets logPath.
        switch ("com.cloudquestionbank_teacher") {
            case "com.prisavan_fire":
                logPath = "/firelog/";
                break;
            case "com.prisavan_junioraccountant":
                logPath = "/junioraccountantlog/";
                break;
            case "com.prisavan_security":
                logPath = "/securitylog/";
                break;
            case "com.prisavan_abuilding":
                logPath = "/abuildinglog/";
                break;
            case "com.prisavan_registaccountant":
                logPath = "/registaccountantlog/";
                break;
            case "com.prisavan_erjian":
                logPath = "/erjianlog/";
                break;
            case "com.prisavan_teacher":
                logPath = "/teacherlog/";
                break;
            case "com.prisavan_institute":
                logPath = "/institutelog/";
                break;
            case "com.prisavan_meconomist":
                logPath = "/meconomistlog/";
                break;
            case "com.prisavan_maccounting":
                logPath = "/maccountinglog/";
                break;
            case "com.prisavan_bank":
                logPath = "/banklog/";
                break;
            case "com.prisavan_futures":
                logPath = "/futureslog/";
                break;
            case "com.prisavan_bankrecruit":
                logPath = "/bankrecruitlog/";
                break;
            case "bcom.prisavan_health":
                logPath = "/healthlog/";
                break;
            case "cn.manufacturing_cost":
                logPath = "/costlog/";
                break;
            case "bkw_fire_control":
                logPath = "/controllog/";
                break;
            case "com.bkquestionbank_abuilding":
                logPath = "/bktkabuilding/";
                break;
            case "cn.bkw_cpa":
                logPath = "/bktkcpa/";
                break;
            case "cn.bkw_fire_control":
                logPath = "/bkcontrol/";
                break;
            case "com.prisavan_abuildingtfw":
                logPath = "/abuildingtfw/";
                break;
            case "com.cqwgquestionbank_firetfw":
                logPath = "/firetfw/";
                break;
            case "com.prisavan_registaccountanttfw":
                logPath = "/registaccountanttfw/";
                break;
            default:
                logPath = "/ytklog/";
                break;
        }
        // mkdirs also creates any missing parent folders; its result is not checked, so a failure
        // only shows up as the IOException from the FileWriter below.
        File file = new File(Environment.getExternalStorageDirectory() + logPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        //声明当天的日志文件
        File dailyTXT = new File(Environment.getExternalStorageDirectory() + logPath, dateStr + logfile);
        // 文件输出流用于将数据写入到文件，true代表不覆盖已有的文件。
        // 把缓冲区的内容写入到文件中；写入失败时文件流也会关闭
        try (FileWriter filerWriter = new FileWriter(dailyTXT, true);
             BufferedWriter bufWriter = new BufferedWriter(filerWriter)) {
            // 把需要保存的信息写入当日的日志中，并且追加换行
            bufWriter.write(logText);
            // newLine writes the platform line separator, giving one entry per line.
            bufWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Pruning runs after every write, still inside the lock, and relies on logPath having been
        // assigned above.
        cleanOldLogs();
    }

    /**
     * Lists the log folder, collects every file name ending in .txt and deletes all but the 15
     * that sort highest. Any other .txt file in the folder is counted and sorted along with the
     * daily logs.
     */
    private static void cleanOldLogs() {
        //目录
        File file = new File(Environment.getExternalStorageDirectory()
                + logPath);
        // isDirectory is false when the folder does not exist, and then nothing is pruned.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            ArrayList<String> array = new ArrayList<>();
            if (files != null && files.length > 0) {
                for (int index = 0; index < files.length; index++) {
                    String name = files[index].getName();
                    if (name != null && name.length() > 0
                            && name.endsWith(logfile)) {
                        array.add(name);
                    }
                }
            }
            if (array.size() > 0) {
                // Names are yyyyMMdd plus .txt, so ascending string order is oldest first. With 18
                // names the loop below runs for index 0 to 2 and removes the three oldest days;
                // with 15 or fewer, size minus 15 is zero or negative and nothing is deleted.
                Collections.sort(array);
                // 只保留最新的 15 个日志文件
                for (int index = 0; index < array.size() - 15; index++) {
                    String name = array.get(index);
                    File temp = new File(file, name);
                    // The delete result is ignored; a file that cannot be removed is tried again
                    // on the next write.
                    temp.delete();
                }
            }
        }
    }

}
