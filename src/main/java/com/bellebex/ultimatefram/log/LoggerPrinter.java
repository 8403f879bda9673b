/*
 * Formats each message as a boxed block: a top border, then an optional thread name and call-stack
 * lines, a middle border when either was shown, the message lines split into logcat-sized chunks,
 * and a bottom border. All level methods funnel into log. json and xml pretty-print their input
 * and then log it at debug level.
 */
package com.bellebex.ultimatefram.log;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * UltimateLogger背后唯一的Printer：按LogSettings(等级、调用栈数量与偏移、线程信息)排版后经android.util.Log输出。
 * t(..)设置的tag与调用栈数量只对当前线程的下一次输出有效。
 */
public class LoggerPrinter implements Printer {

	/**
	 * 未用t(..)指定tag时使用的tag
	 */
	private static final String DEFAULT_TAG = "UltimateLogger";

	/**
	 * logcat单条消息的上限约4000字节；一个char在UTF-8中最多3字节，每段最多输出1000个char
	 */
	private static final int CHUNK_SIZE = 1000;

	private static final int JSON_INDENT = 2;

	private static final String TOP_BORDER = "┌────────────────────────────────────────────────────────";
	private static final String MIDDLE_BORDER = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
	private static final String BOTTOM_BORDER = "└────────────────────────────────────────────────────────";
	private static final String LINE_PREFIX = "│ ";

	private final ThreadLocal<String> mLocalTag = new ThreadLocal<>();
	private final ThreadLocal<Integer> mLocalMethodCount = new ThreadLocal<>();

	@Override
	public Printer t(String tag, int methodCount) {
		// A null tag leaves any tag already set on this thread in place, while the method count is
		// always replaced.
		if (tag != null) {
			mLocalTag.set(tag);
		}
		mLocalMethodCount.set(methodCount);
		return this;
	}

	@Override
	public void v(String msg, Object... addArgs) {
		log(Log.VERBOSE, null, msg, addArgs);
	}

	@Override
	public void d(String msg, Object... addArgs) {
		log(Log.DEBUG, null, msg, addArgs);
	}

	@Override
	public void i(String msg, Object... addArgs) {
		log(Log.INFO, null, msg, addArgs);
	}

	@Override
	public void w(String msg, Object... addArgs) {
		log(Log.WARN, null, msg, addArgs);
	}

	@Override
	public void e(String msg, Object... addArgs) {
		// Passes a null throwable, so both e overloads share one path.
		e(null, msg, addArgs);
	}

	@Override
	public void e(Throwable tr, String msg, Object... addArgs) {
		log(Log.ERROR, tr, msg, addArgs);
	}

	@Override
	public void wtf(String msg, Object... addArgs) {
		log(Log.ASSERT, null, msg, addArgs);
	}

	@Override
	public void json(String jsonContent) {
		if (TextUtils.isEmpty(jsonContent)) {
			d("Empty/Null json content");
			return;
		}
		// Trimmed so that leading whitespace cannot hide the opening brace or bracket; any other
		// start is reported as invalid without parsing.
		String json = jsonContent.trim();
		try {
			if (json.startsWith("{")) {
				// toString(2) indents nested members by two spaces per level.
				d(new JSONObject(json).toString(JSON_INDENT));
				return;
			}
			if (json.startsWith("[")) {
				d(new JSONArray(json).toString(JSON_INDENT));
				return;
			}
			e("Invalid Json: %s", json);
		} catch (JSONException ex) {
			e(ex, "Invalid Json: %s", json);
		}
	}

	@Override
	public void xml(String xmlContent) {
		if (TextUtils.isEmpty(xmlContent)) {
			d("Empty/Null xml content");
			return;
		}
		try {
			Source xmlInput = new StreamSource(new StringReader(xmlContent));
			StreamResult xmlOutput = new StreamResult(new StringWriter());
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(xmlInput, xmlOutput);
			// Inserts a line break after the first '>', which ends the XML declaration the
			// transformer writes first.
			d(xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
		} catch (TransformerException ex) {
			e(ex, "Invalid xml: %s", xmlContent);
		}
	}

	/**
	 * 取出并清除当前线程由t(..)设置的tag与调用栈数量，再按设置排版输出
	 */
	private synchronized void log(int priority, Throwable tr, String msg, Object... args) {
		String tag = mLocalTag.get();
		Integer localCount = mLocalMethodCount.get();
		// Cleared before the level check, so a t(..) call is used up even when logging is off and
		// cannot carry over into this thread's next message.
		mLocalTag.remove();
		mLocalMethodCount.remove();

		LogSettings settings = LogSettings.getSettings();
		if (settings.getLogLevel() == LogLevel.NONE) {
			return;
		}
		if (tag == null) {
			tag = DEFAULT_TAG;
		}
		// Example: t("Net", 0) followed by d("x") prints under the tag Net with no stack lines,
		// whatever the settings say.
		int methodCount = localCount != null ? localCount : settings.getMethodCount();

		String message = createMessage(msg, args);
		if (tr != null) {
			// The throwable's stack trace joins the message, so it is split into lines and chunked
			// like any other text.
			message = message + " : " + Log.getStackTraceString(tr);
		}

		// log is synchronized, so blocks from two threads using this printer never interleave
		// their lines.
		print(priority, tag, TOP_BORDER);
		boolean hasHeader = false;
		if (settings.isShowThreadInfo()) {
			print(priority, tag, LINE_PREFIX + "Thread: " + Thread.currentThread().getName());
			hasHeader = true;
		}
		// The |= keeps the true from the thread line even when no stack line is printed.
		hasHeader |= printStack(priority, tag, methodCount, settings.getMethodOffset());
		if (hasHeader) {
			print(priority, tag, MIDDLE_BORDER);
		}
		// Each line gets the prefix before chunking, so only its first chunk carries the prefix,
		// and an empty line still prints as the bare prefix.
		for (String line : message.split("\r?\n")) {
			printChunks(priority, tag, LINE_PREFIX + line);
		}
		print(priority, tag, BOTTOM_BORDER);
	}

	/**
	 * 打印调用者一侧的methodCount层调用栈(跳过日志类自身及methodOffset层)，最外层在上
	 *
	 * @return 是否打印了任何一行
	 */
	private boolean printStack(int priority, String tag, int methodCount, int methodOffset) {
		if (methodCount <= 0) {
			return false;
		}
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// Example: with the last logger frame at index 4 and a methodOffset of 1, the stack starts
		// at index 6.
		int start = getStackOffset(trace) + methodOffset;
		// An offset beyond the trace prints no stack lines, so no middle border comes from the
		// stack.
		if (start < 0 || start >= trace.length) {
			return false;
		}
		int end = Math.min(start + methodCount, trace.length);
		StringBuilder indent = new StringBuilder();
		// Walking from the deepest selected frame down to start prints the outermost caller first,
		// and each nearer frame is indented three more spaces.
		for (int i = end - 1; i >= start; i--) {
			StackTraceElement element = trace[i];
			print(priority, tag, LINE_PREFIX + indent + getSimpleClassName(element.getClassName()) + "."
					+ element.getMethodName() + " (" + element.getFileName() + ":" + element.getLineNumber() + ")");
			indent.append("   ");
		}
		return true;
	}

	/**
	 * 调用栈中第一个不属于LoggerPrinter/UltimateLogger的位置
	 */
	private int getStackOffset(StackTraceElement[] trace) {
		int offset = -1;
		for (int i = 0; i < trace.length; i++) {
			String name = trace[i].getClassName();
			if (name.equals(LoggerPrinter.class.getName()) || name.equals(UltimateLogger.class.getName())) {
				// Keeps the last match rather than the first, so nested calls inside the logger
				// classes are all skipped.
				offset = i;
			}
		}
		// When no logger frame is found this is 0.
		return offset + 1;
	}

	private String getSimpleClassName(String name) {
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private String createMessage(String msg, Object... args) {
		if (msg == null) {
			return "null";
		}
		// With no arguments the message is used as is, so a literal % in it is not read as a
		// format specifier.
		return args == null || args.length == 0 ? msg : String.format(msg, args);
	}

	private void printChunks(int priority, String tag, String line) {
		// A 2500-char line prints as three entries of 1000, 1000 and 500 chars.
		for (int i = 0; i < line.length(); i += CHUNK_SIZE) {
			print(priority, tag, line.substring(i, Math.min(line.length(), i + CHUNK_SIZE)));
		}
	}

	private void print(int priority, String tag, String chunk) {
		Log.println(priority, tag, chunk);
	}
}
