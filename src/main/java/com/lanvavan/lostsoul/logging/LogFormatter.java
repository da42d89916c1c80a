package com.lanvavan.lostsoul.logging;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import com.lanvavan.lostsoul.messages.ConfiguredMessages;

/**
 * This is a formatter for log messages that
 * will add the log level and logger name to a message.
 * 
 *
 */
public class LogFormatter extends Formatter {
	
	private static final String[] messages;
	
	/**
	 * This is a formatter for log messages that
	 * will add the log level and logger name to a message.
	 */
	public LogFormatter() {
		super();
	}
	
	@Override
	public String format(LogRecord record) {
		String message;
		Level level = record.getLevel();
		String name = record.getLoggerName();
		StringBuilder finalMessage = new StringBuilder();
		if (level == Level.SEVERE) {
			message = messages[0];
		}
		else if (level == Level.WARNING) {
			message = messages[4];
		}
		else if (level == Level.INFO) {
			message = messages[3];
		}
		else if (level == Level.CONFIG) {
			message = messages[2];
		}
		else {
			message = messages[6];
		}
		finalMessage.append(message);
		if (null != name && !name.isEmpty()) {
			finalMessage.append(name + messages[1]);
		}
		finalMessage.append(record.getMessage());
		finalMessage.append(messages[5]);
		message = finalMessage.toString();
		if (LoggerFactory.enabled) {
			ConfiguredMessages.toggled = !ConfiguredMessages.toggled;
		}
		return message;
	}

	static {
		// The string table is stored masked in two packed parts.
		String[] decoded = new String[7];
		int index = unpack("\"THyI\002\003/\005\"TH~I\004\"TK%\005\"TH{I", 5, decoded, 0);
		unpack("\"TK%\005\"TBxI", 4, decoded, index);
		messages = decoded;
	}
	
	/**
	 * Splits a packed string into length-prefixed parts and unmasks each one.
	 */
	private static int unpack(String packed, int firstLength, String[] target, int index) {
		int length = firstLength;
		int position = 0;
		while (true) {
			target[index++] = unmask(packed.substring(position, position + length));
			position += length;
			if (position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position);
			position++;
		}
	}
	
	private static String unmask(String part) {
		char[] chars = part.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ maskFor(i));
		}
		return new String(chars).intern();
	}
	
	private static int maskFor(int position) {
		switch (position % 7) {
			case 0:
				return 57;
			case 1:
				return 15;
			case 2:
				return 123;
			case 3:
				return 72;
			case 4:
				return 36;
			case 5:
				return 39;
			default:
				return 11;
		}
	}
	
}
