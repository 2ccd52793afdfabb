/*
 * Turns each log record into one line of time and date, logger name, level, thread ID and message,
 * followed by the stack trace when a throwable is attached. PMPThreadsLogger.setFormatter puts it
 * on the file handlers of the runnable logger. The date formatter and the builder are kept per
 * thread, since SimpleDateFormat and StringBuilder are not safe to share across threads.
 */
package com.adventnet.passtrix.fw.thread.Logger;

import com.adventnet.mfw.logging.DefaultFormatter;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.logging.LogRecord;

public class PMPThreadsLogFormatter extends DefaultFormatter {

    protected static final String LINE_SEPARATOR = PasstrixliteUtil.getSystemProperty("line.separator");
    protected static final ThreadLocal<SimpleDateFormat> DATE_FORMATTER = ThreadLocal.withInitial(
            () -> new SimpleDateFormat("[HH:mm:ss:SSS]|[MM-dd-yyyy]")
    );
    public static final String DEFAULT_PATTERN = "[%T]|[%D]|[%N]|[%L]|[%mth]|[%Th]:%M|";
    public static final String PREFIX_TO_REMOVE = "com.adventnet.passtrix.";
    protected static final ThreadLocal<StringBuilder> STRING_BUILDER = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder(250);
        }

        @Override
        public StringBuilder get() {
            // Clearing the length on every get lets each thread reuse one buffer while each record
            // still starts empty.
            StringBuilder striBui = super.get();
            striBui.setLength(0);
            return striBui;
        }
    };

    @Override
    public String format(final LogRecord record) {

        // The prefix is cut by length only, so logger names are expected to begin with it;
        // com.adventnet.passtrix.runnable becomes runnable.
        final String name = record.getLoggerName().substring(PREFIX_TO_REMOVE.length());
        final long time = record.getMillis();
        final String message = formatMessage(record);
        final Throwable thrown = record.getThrown();

        StringBuilder buf = STRING_BUILDER.get();

        buf.append(DATE_FORMATTER.get().format(time));
        buf.append("|[").append(name).append("]|[").append(record.getLevel().toString()).append("]|[").append(record.getThreadID()).append("]: ").append(message).append('|');
        if (thrown != null) {
            buf.append(' ').append(LINE_SEPARATOR);
            final StringWriter strWri = new StringWriter(1024);
            final PrintWriter priWri = new PrintWriter(strWri);
            thrown.printStackTrace(priWri);
            priWri.close();
            buf.append(strWri);
        }

        buf.append(LINE_SEPARATOR);
        // toString copies the text, so the next call on this thread can clear the buffer without
        // affecting the returned line.
        return buf.toString();
    }
}
