/*
 * Mirrors log messages into a file through a logging library loaded by reflection, and also passes
 * every message on to LOG. File output needs initialize to succeed first. It creates a log
 * directory, builds a FileAppender capped through setMaxFileSize, starts LogImpl with it, and
 * caches the four level Methods in static fields. Until that happens, or if any reflective step
 * fails, the level methods only forward to LOG. File lines use the shared tag stag, and each
 * message gets its caller's tag in brackets.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FLOG {

    /**
     * Tag used on every file line; the caller's own tag goes into the message text instead.
     */
    private static String stag = "UACF";

    /**
     * Set only at the end of a fully successful initialize, so after a failed attempt a later call
     * tries again.
     */
    private static boolean inited = false;

    /**
     * logImpl is assigned before initLog runs, but the Methods are looked up only after it. So if
     * initLog fails, the Methods stay null and the level methods skip file output.
     */
    private static Object logImpl = null;

    private static Method debug = null;
    private static Method info = null;
    private static Method warn = null;
    private static Method error = null;

    private static final long MAX_FILE_SIZE = 1024 * 1024;
    private static final String FILE_NAME = "UAC";

    /**
     * Synchronized and guarded by inited, so repeated or concurrent calls build one logger. The
     * directory is the parent of getExternalFilesDir(null) plus "log", e.g.
     * .../Android/data/pkg/files becomes .../Android/data/pkg/log. If external storage is
     * unavailable, the null directory causes a NullPointerException that ends in the Exception
     * catch.
     */
    public synchronized static void initialize(Context context) {
        String filePath = null;
        if(!inited) {
            try {
                filePath = context.getExternalFilesDir(null).getParent().toString();
                filePath = filePath + File.separator + "log";
                File file = new File(filePath);
                // If mkdirs fails, only a warning is logged; inited stays false and file output
                // stays off.
                if(!file.exists() && !file.mkdirs()) {
                    LOG.w("FLOG", "[path:" + filePath + "] mkdirs failed");
                } else {
                    Class<?> fapdClazz = Class.forName("com.zalrelor.android.common.log.FileAppender");
                    Constructor<?> constructor = fapdClazz.getConstructor(String.class, String.class);
                    Object fileAppender = constructor.newInstance(filePath, FILE_NAME);
                    Method setMaxFileSize = fapdClazz.getMethod("setMaxFileSize", long.class);
                    setMaxFileSize.invoke(fileAppender, MAX_FILE_SIZE);
                    Class<?> logClazz = Class.forName("com.zalrelor.android.common.log.LogImpl");
                    logImpl = logClazz.newInstance();
                    Class<?> apdClazz = Class.forName("com.zalrelor.android.common.log.Appender");
                    Method initLog = logClazz.getMethod("initLog", apdClazz, int.class);
                    initLog.invoke(logImpl, fileAppender, 3);
                    info = logClazz.getMethod("info", String.class, String.class);
                    debug = logClazz.getMethod("debug", String.class, String.class);
                    warn = logClazz.getMethod("warn", String.class, String.class);
                    error = logClazz.getMethod("error", String.class, String.class);
                    inited = true;
                    LOG.i("FLOG", "[path:" + filePath + "] initialize file logger ok");
                }
            }catch(ClassNotFoundException e) {
                LOG.w("FLOG", "[path:" + filePath +"] initialize file logger failed(ClassNotFoundException): " + e.getMessage());
            } catch(NoSuchMethodException e) {
                LOG.w("FLOG", "[path:" + filePath +"] initialize file logger failed(NoSuchMethodException): " + e.getMessage());
            } catch(InstantiationException e) {
                LOG.w("FLOG", "[path:" + filePath +"] initialize file logger failed(InstantiationException): " + e.getMessage());
            } catch(IllegalAccessException e) {
                LOG.w("FLOG", "[path:" + filePath +"] initialize file logger failed(IllegalAccessException): " + e.getMessage());
            } catch(IllegalArgumentException e) {
                LOG.w("FLOG", "[path:" + filePath +"] initialize file logger failed(IllegalArgumentException): " + e.getMessage());
            } catch(InvocationTargetException e) {
                LOG.w("FLOG", "[path:" + filePath +"] initialize file logger failed(InvocationTargetException): " + e.getMessage());
            } catch(Exception e) {
                LOG.w("FLOG", "[path:" + filePath +"] initialize file logger failed(Exception): " + e.getMessage());
            } catch(Throwable e) {
                LOG.w("FLOG", "[path:" + filePath +"] initialize file logger failed(Throwable): " + e.getMessage());
            }
        }
    }

    /**
     * Changes stag for all later file lines, while LOG output keeps each caller's tag; the
     * replacement itself is logged at warn level through android.util.Log.
     */
    public static void setTag(String tag) {
        Log.w("LOG", "log tag [" + stag + "] be replaced to [" + tag + "]");
        stag = tag;
    }

    /**
     * Errors from the file logger are swallowed so they never skip the LOG call that follows. For
     * example, i("Net", "ok") with stag UACF writes "[Net] ok" under UACF to the file and "ok"
     * under Net to LOG.
     */
    public static void i(String tag, String msg) {
         if(logImpl != null && info != null) {
             try {
                 info.invoke(logImpl, stag, "[" + tag + "] " + msg);
             } catch (Throwable e) {
             }
         }
        LOG.i(tag, msg);
    }

    public static void d(String tag, String msg) {
         if(logImpl != null && debug != null) {
             try {
                 debug.invoke(logImpl, stag, "[" + tag + "] " + msg);
             } catch (Throwable e) {
             }
         }
        LOG.d(tag, msg);
    }

    public static void w(String tag, String msg) {
         if(logImpl != null && warn != null) {
             try {
                 warn.invoke(logImpl, stag, "[" + tag + "] " + msg);
             } catch (Throwable e) {
             }
         }
        LOG.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if(logImpl != null && error != null) {
            try {
                error.invoke(logImpl, stag, "[" + tag + "] " + msg);
            } catch (Throwable e) {
            }
        }
        LOG.e(tag, msg);
    }

    /**
     * The file line gets the throwable's string form appended after "(Throwable)", while LOG
     * receives the throwable object itself.
     */
    public static void e(String tag, String msg, Throwable t) {
         if(logImpl != null && error != null) {
             try {
                 error.invoke(logImpl, stag, "[" + tag + "] " + msg + "(Throwable)" + t);
             } catch (Throwable e) {
             }
         }
        LOG.e(tag, msg, t);
    }
}
