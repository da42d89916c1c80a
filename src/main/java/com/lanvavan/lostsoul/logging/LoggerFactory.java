package com.lanvavan.lostsoul.logging;

import java.util.logging.Logger;

public class LoggerFactory {
	
	public static boolean enabled = false;
	
	/**
	 * Creates a logger with the given name. <br>
	 * This will create a logger with a single handler,
	 * Log4jHandler. <br>
	 * Parent Handlers are not used.
	 * 
	 * @param name The name of the logger.
	 * @return The newly created or fetched logger. If it exists, then the logger will be fetched instead.
	 */
	public static Logger createLogger(String name) {
		Logger logger = Logger.getLogger(name);
		logger.setUseParentHandlers(false);
		if (logger.getHandlers().length == 0) {
			logger.addHandler(new Log4jHandler());
		}
		return logger;
	}
	
}
