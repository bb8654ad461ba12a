/*
 * Two separate logging facilities share this class: thin logcat wrappers gated by bOpenLog, and a
 * timing log gated by bOpenCoolYouLog. The timing log keeps, per key, a message list and a
 * matching list of millisecond timestamps, filled by addLog. getLog turns those lists into text
 * with per-entry intervals and, optionally, the span between two marked positions. The printLog
 * overloads write that text to the app's private storage or under STRING_UDISK_PATH. markStartLog
 * and markEndLog must be called after the entries they should point at have been added.
 */
package com.dalrira.bbs.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @package com.dalrira.bbs.util
 * @description log日志工具类
 */
public class CoolYouLog {
    /**
     * Each wrapper logs under this single tag and puts the caller's tag and LOG_TAG_SUB in front
     * of the message, so "Main" and "start" become "Main/start".
     */
    public final static String LOG_TAG = "CoolYouLog";
    public final static String LOG_TAG_SUB = "/";
    public final static String SEND_LOG_KEY = "sendYF";
    /**
     * Absolute directory used by the two printLog overloads that write files; only its last level
     * is created when missing.
     */
    public final static String STRING_UDISK_PATH = "/sdcard/CoolYouLog/";
    /**
     * Checked on every wrapper call, so switching it off silences all of them at once.
     */
    public static boolean bOpenLog = true;// 打开打印，发布版要关闭

    /**
     * When false, addLog, clearLog, the mark methods and the printLog overloads do nothing, and
     * getLog returns "".
     */
    public static boolean bOpenCoolYouLog = false;// 打开读写低效日志开关
    /**
     * Index i of a key's message list pairs with index i of the same key's time list in
     * logMapListTime; getLog prints rows only while both lists have equal length.
     */
    private static Map<String, List<String>> logMapList = new HashMap<String, List<String>>();
    private static Map<String, List<Long>> logMapListTime = new HashMap<String, List<Long>>();
    /**
     * The two marks are shared by all keys, not stored per key, and both start at 0.
     */
    private static int mMarkStart = 0;
    private static int mMarkEnd = 0;
    /**
     * Shared by the file-writing printLog overloads and closed in their finally blocks, so those
     * calls must not run at the same time.
     */
    private static BufferedReader bufferedReader;

    public static void v1(final String sFileTag, String sMsg) {
        if (bOpenLog)
            Log.v(LOG_TAG, sFileTag + LOG_TAG_SUB + sMsg);
    }

    public static void d(final String sFileTag, String sMsg) {
        if (bOpenLog)
            Log.d(LOG_TAG, sFileTag + LOG_TAG_SUB + sMsg);
    }

    public static void d(final String sFileTag, String sMsg, Throwable tr) {
        if (bOpenLog)
            Log.d(LOG_TAG, sFileTag + LOG_TAG_SUB + sMsg, tr);
    }

    public static void d1(final String sFileTag, String sMsg) {
        if (bOpenLog)
            Log.d(LOG_TAG, sFileTag + LOG_TAG_SUB + sMsg);
    }

    public static void d1(final String sFileTag, String sMsg, Throwable tr) {
        if (bOpenLog)
            Log.d(LOG_TAG, sFileTag + LOG_TAG_SUB + sMsg, tr);
    }

    public static void e(final String sFileTag, String sMsg) {
        if (bOpenLog)
            Log.e(LOG_TAG, sFileTag + LOG_TAG_SUB + sMsg);
    }

    public static void e(final String sFileTag, String sMsg, Throwable tr) {
        if (bOpenLog)
            Log.d(LOG_TAG, sFileTag + LOG_TAG_SUB + sMsg, tr);
    }


    /**
     * 描述：写入低效日志文件中.
     *
     * @param sKey the key
     * @param sLog the log
     */
    public static void addLog(String sKey, String sLog) {
        if (bOpenCoolYouLog) {
            // A new list is built on each call: the old entries are copied and the new one
            // appended, then the map entry is replaced, so a list taken from the map earlier never
            // changes.
            List<String> list = new ArrayList<String>();
            if (logMapList.get(sKey) != null) {
                list.clear();
                list.addAll(logMapList.get(sKey));
            }
            list.add(sLog);
            logMapList.put(sKey, list);

            List<Long> listTime = new ArrayList<Long>();
            if (logMapListTime.get(sKey) != null) {
                listTime.clear();
                listTime.addAll(logMapListTime.get(sKey));
            }
            // The time is taken after the message is stored and lands at the same index, which
            // keeps the two lists paired.
            listTime.add(System.currentTimeMillis());
            logMapListTime.put(sKey, listTime);
        }
    }

    /**
     * 描述：清除日志.
     */
    public static void clearLog() {
        // Only runs while the timing log is on; entries added before it was switched off stay
        // until it is on again.
        if (bOpenCoolYouLog) {
            logMapList.clear();
            logMapList = new HashMap<String, List<String>>();

            logMapListTime.clear();
            logMapListTime = new HashMap<String, List<Long>>();
        }
    }

    /**
     * 描述：得到低效日志.
     *
     * @param sKey the key
     * @return the log
     */
    public static String getLog(String sKey) {
        // Stays "" when the log is off or the key has no entries.
        String sLog = "";
        if (bOpenCoolYouLog) {
            if (logMapList != null && logMapList.get(sKey) != null) {
                List<String> list = new ArrayList<String>(logMapList.get(sKey));

                if (logMapListTime != null && logMapListTime.get(sKey) != null) {
                    List<Long> listTime = new ArrayList<Long>(logMapListTime.get(sKey));
                    StringBuilder builder = new StringBuilder();
                    builder.append(" This is the key = [" + sKey
                            + "]  log....\r\n");
                    Log.d(sKey, "This is the key = [" + sKey
                            + "] log....\r\n");
                    // With unequal or empty lists only the header line is produced.
                    if (list != null && list.size() > 0 && listTime != null
                            && listTime.size() > 0
                            && list.size() == listTime.size()) {
                        // Each row's interval is its time minus the previous row's time; for times
                        // 1000, 1250 and 1600 the rows show 0, 250 and 350 ms, the first being
                        // compared with itself.
                        for (int i = 0; i < list.size(); i++) {
                            // 第一条日志与自身比较，间隔为0
                            builder.append(new StringBuilder()
                                    .append(" The NO.[").append(i)
                                    .append("]  line log = <")
                                    .append(list.get(i))
                                    .append(">  System time = <")
                                    .append(new SimpleDateFormat(
                                            " HH:mm:ss.SSS").format(
                                            new Date(listTime.get(i))))
                                    .append(">  The time between last Log = <")
                                    .append(listTime.get(i)
                                            - listTime.get(i == 0 ? 0 : i - 1))
                                    .append("  ms>\r\n").toString());
                            Log.d(sKey,
                                    new StringBuilder()
                                            .append("The NO.[").append(i)
                                            .append("] line log = <")
                                            .append(list.get(i))
                                            .append("> System time = <")
                                            .append(new SimpleDateFormat(
                                                    "HH:mm:ss.SSS").format(new Date(
                                                    listTime.get(i))))
                                            .append("> The time between last Log = <")
                                            .append(listTime.get(i)
                                                    - listTime
                                                    .get(i == 0 ? 0 : i - 1))
                                            .append(" ms>\r\n").toString());
                        }
                        // The marks are checked only against this key's size; as they are shared,
                        // they may have been set while looking at another key. With marks 0 and 2
                        // and the times above, MARK is 1600 - 1000 = 600 ms.
                        if (mMarkEnd < list.size() && mMarkStart < list.size()) {
                            builder.append(" The time is the StartMark between and EndMark, the key = [" + sKey
                                    + "]  The time between the ["
                                    + list.get(mMarkStart)
                                    + "]  and ["
                                    + list.get(mMarkEnd)
                                    + "]  MARK  = <"
                                    + String.valueOf(listTime.get(mMarkEnd) - listTime.get(mMarkStart))
                                    + "  ms>....\r\n");
                            Log.d(sKey, "The time is the StartMark between and EndMark, the key = [" + sKey
                                    + "] The time between the ["
                                    + list.get(mMarkStart)
                                    + "] and ["
                                    + list.get(mMarkEnd)
                                    + "] MARK  = <"
                                    + String.valueOf(listTime.get(mMarkEnd) - listTime.get(mMarkStart))
                                    + " ms>....\r\n");
                        }
                    }
                    sLog = builder.toString();
                }
            }
        }
        return sLog;
    }

    /**
     * 描述：打印低效日志.
     *
     * @param context the context
     * @param sKey    the key
     */
    public static void printLog(Context context, String sKey) {
        if (bOpenCoolYouLog) {
            FileOutputStream output = null;
            try {
                // MODE_PRIVATE replaces CoolYouLog.txt in the app's files directory, so each call
                // keeps only the latest key's log.
                output = context.openFileOutput(LOG_TAG + ".txt",
                        Context.MODE_PRIVATE);
                output.write((getLog(sKey)).getBytes());
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 描述：打印低效日志.
     *
     * @param sKey the key
     */
    public static void printLog(final String sKey) {
        if (bOpenCoolYouLog) {
            try {
                File file = new File(STRING_UDISK_PATH);
                if (!file.exists())
                    file.mkdir();
                // The name holds the key and the current time to the millisecond, so each call
                // normally creates a new file.
                file = new File(file, "-" + sKey + "-__"
                        + new SimpleDateFormat("HH-mm-ss-SSS").format(new Date(System.currentTimeMillis()))
                        + ".txt");
                file.createNewFile();

                // The file was just created, so this read normally returns nothing before the log
                // is written.
                bufferedReader = new BufferedReader(new FileReader(file));

                StringBuilder builder = new StringBuilder();
                String str = null;
                while ((str = bufferedReader.readLine()) != null) {
                    builder.append(str);
                }
                // FileWriter without an append flag truncates, so the read-back text plus the new
                // log replaces the whole file.
                FileWriter writer = new FileWriter(file);
                writer.write(builder.toString() + getLog(sKey));
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null)
                        bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(LOG_TAG, "e=" + e);
                }
            }
        }
    }

    /**
     * 描述：打印低效日志.
     *
     * @param keyList the keys
     */
    public static void printLog(final List<String> keyList) {
        if (bOpenCoolYouLog) {
            try {
                File file = new File(CoolYouLog.STRING_UDISK_PATH);
                if (!file.exists())
                    file.mkdir();
                // A fixed file name, so each call overwrites the previous combined output.
                file = new File(file, "all_keys_log.txt");

                // The file is deleted once, before the first key, so after the loop it holds every
                // key's log in turn.
                file.delete();
                for (int i = 0; i < keyList.size(); i++) {
                    if (!file.exists())
                        file.createNewFile();

                    // Each pass reads what earlier keys wrote and writes it back with the next
                    // key's log appended.
                    bufferedReader = new BufferedReader(new FileReader(file));

                    StringBuilder builder = new StringBuilder();
                    String str = null;
                    while ((str = bufferedReader.readLine()) != null) {
                        builder.append(str);
                    }
                    FileWriter writer = new FileWriter(file);
                    writer.write(builder.toString() + getLog(keyList.get(i)));
                    writer.flush();
                    writer.close();
                    // The reader is closed every pass, before the next pass replaces the shared
                    // field.
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null)
                        bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(LOG_TAG, "e=" + e);
                }
            }
        }
    }

    /**
     * 描述：打印低效日志侧量开始点.
     *
     * @param sKey the key
     */
    public static void markStartLog(String sKey) {
        if (bOpenCoolYouLog) {
            if (logMapList != null && logMapList.get(sKey) != null) {
                List<String> list = new ArrayList<String>(logMapList.get(sKey));
                // The mark becomes the index of the key's latest entry; an empty list gives -1,
                // which is clamped to 0, and an unknown key leaves the mark unchanged.
                mMarkStart = list.size() - 1;
                if (mMarkStart < 0)
                    mMarkStart = 0;
            }
        }
    }

    /**
     * 描述：打印低效日志侧量结束点.
     *
     * @param sKey the key
     */
    public static void markEndLog(String sKey) {
        if (bOpenCoolYouLog) {
            if (logMapList != null && logMapList.get(sKey) != null) {
                List<String> list = new ArrayList<String>(logMapList.get(sKey));
                // Same rule as markStartLog: after three entries the end mark is 2, to be paired
                // with a start mark in getLog.
                mMarkEnd = list.size() - 1;
                if (mMarkEnd < 0)
                    mMarkEnd = 0;
            }
        }
    }
}
