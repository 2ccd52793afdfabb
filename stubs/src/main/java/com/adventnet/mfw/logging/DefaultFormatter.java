// Stand-in for the maker's server framework: the log line format.
package com.adventnet.mfw.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** [time]|[date]|[logger]|[level]|[thread]: message| and the stack trace on the next lines. */
public class DefaultFormatter extends Formatter
{
	public String format(LogRecord record)
	{
		StringBuilder buf = new StringBuilder(200);
		buf.append(new SimpleDateFormat("[HH:mm:ss:SSS]|[MM-dd-yyyy]").format(new Date(record.getMillis())));
		buf.append("|[").append(record.getLoggerName()).append("]|[").append(record.getLevel()).append("]|[")
			.append(record.getThreadID()).append("]: ").append(formatMessage(record)).append('|').append(System.lineSeparator());
		if (record.getThrown() != null)
		{
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			buf.append(sw);
		}
		return buf.toString();
	}
}
