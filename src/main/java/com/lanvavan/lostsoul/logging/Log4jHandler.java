/*
 * Forwards java.util.logging records to Log4j by formatting each one with a LogFormatter and
 * sending it to the Log4j logger of the same name. Log4j loggers are cached per name in a
 * concurrent map that all publish calls share.
 */
package com.lanvavan.lostsoul.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.lanvavan.lostsoul.messages.ConfiguredMessages;

/**
 * The Log4j Handler for java.util.logging logger. <br>
 * This will handle the publishing of log messages.
 *
 */
public class Log4jHandler extends ConsoleHandler {
	/**
	 * Keyed by record logger name; a null name is stored under the string "null".
	 */
	private Map<String, Logger> loggers;
	private Formatter formatter;
	
	/**
	 * The Log4j Handler for java.util.logging logger. <br>
	 * This will handle the publishing of log messages.
	 */
	public Log4jHandler() {
		this.loggers = new ConcurrentHashMap<String, Logger>();
		this.formatter = new LogFormatter();
	}
	
	private Logger getLogger(String name) {
		if (loggers.get(name) == null) {
			loggers.put(name, LogManager.getLogger(name));
		}
		return loggers.get(name);
	}
	
	@Override
	public void publish(LogRecord record) {
		String loggerName = String.valueOf(record.getLoggerName());
		Logger logger = getLogger(loggerName);
		Throwable throwable = record.getThrown();
		Level level = record.getLevel();
		String message = formatter.format(record);
		// SEVERE goes to error, WARNING to warn, INFO to info and CONFIG to debug; FINE, FINER,
		// FINEST and any other level fall to trace.
		if (level == Level.SEVERE) {
			logger.error(message, throwable);
		}
		else if (level == Level.WARNING) {
			logger.warn(message, throwable);
		}
		else if (level == Level.INFO) {
			logger.info(message, throwable);
		}
		else if (level == Level.CONFIG) {
			logger.debug(message, throwable);
		}
		else {
			logger.trace(message, throwable);
		}
		if (ConfiguredMessages.toggled) {
			LoggerFactory.enabled = !LoggerFactory.enabled;
		}
	}

	/**
	 * Nothing is buffered here, so there is nothing to flush.
	 */
	@Override
	public void flush() {
		
	}

	@Override
	public void close() throws SecurityException {
		
	}
	
	public static int count = 0;
}
