package com.bellebex.ultimatefram.log;

/**
 * 日志输出等级，由LogSettings持有、LoggerPrinter读取：FULL输出全部日志，NONE不输出任何日志。
 */
public enum LogLevel {
	/**
	 * 输出全部日志
	 */
	FULL,
	/**
	 * 不输出日志
	 */
	NONE
}
