package com.veldavo.povarenok;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

/**
 * Класс обеспечения логирования работы приложения. Чтобы было проще ориентироваться в логах, а также иметь возможность оперативно отключить их выдачу.
 */
public class AppLog {

    private static final String APP_NAME = "POVARENOK";

    public static void debug(Object message) {
    }

    public static void info(Object log) {
    }

    public static void error(Object log) {
    }

    public static void error(Exception e) {
    }

    public static void temp(Object log) {
    }

    public static void server(String message) {
    }

    public static void service(String message) {
    }

    public static void loading(String s) {
    }

    public static void appendLog(String text) {
    }

    /**
     * Отправка события в сплунк (mint).
     *
     * @param text строка для вывода в лог
     */
    public static void mintLog(String text) {
        // Any exception from Mint goes to error(e) and never reaches the caller, so an event that
        // fails to send does not stop the app.
        try {
            Mint.logEvent(text, MintLogLevel.Debug);
        } catch (Exception e) {
            error(e);
        }

    }

}
