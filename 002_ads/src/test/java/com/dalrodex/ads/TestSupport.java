package com.dalrodex.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.services.ServicesProvider;
import com.dalrodex.utils.AppContextHolder;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Robolectric keeps static state from one test to the next: start() gives each test a fresh app
 * (settings read anew, no lifecycle, manager, location, services or log lines). Extra classes whose statics
 * are cleared too may be passed.
 */
public final class TestSupport {

	public static void start(Class<?>... moreClasses) throws Exception {
		clearStatics(AdsLifeCycleFactoryAbstract.class, DalrodexConfig.class, ExternalAdsMethods.class, AdLogic.class);
		clearStatics(moreClasses);
		for (Field field : ServicesProvider.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				field.set(ServicesProvider.instance, null);
			}
		}
		AppContextHolder.setApplicationContext(RuntimeEnvironment.getApplication());
		ShadowLog.clear();
	}

	private static void clearStatics(Class<?>... classes) throws Exception {
		for (Class<?> clazz : classes) {
			for (Field field : clazz.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
					field.setAccessible(true);
					field.set(null, field.getType() == boolean.class ? (Object) false : null);
				}
			}
		}
	}

	/** Changes one setting of dalrodex.properties; null removes it. */
	public static void setting(String key, String value) throws Exception {
		Field field = DalrodexConfig.class.getDeclaredField("mProperties");
		field.setAccessible(true);
		Properties properties = (Properties) field.get(DalrodexConfig.getInstance());
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Serves one answer on 127.0.0.1 at a free port; returns the server, whose URL url() gives.
	 * Stop it with stop(0).
	 */
	public static HttpServer serve(final int status, final String body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ads-config.json";
	}

	/** Runs the main looper until a report line contains part (a download has ended, say). */
	public static String awaitReport(String part) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			for (String line : reports()) {
				if (line.contains(part)) {
					return line;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("No report with " + part + " in " + reports());
	}

	/** The report lines sent through RemoteLogger so far. */
	public static List<String> reports() {
		return logs(AdManager.TAG);
	}

	/** What the game was told through UnitySendMessage so far. */
	public static List<String> unityMessages() {
		return logs("Unity");
	}

	private static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** The one report line that contains all the parts given; fails when there is not exactly one. */
	public static String report(String... parts) {
		List<String> found = new ArrayList<String>();
		for (String line : reports()) {
			boolean all = true;
			for (String part : parts) {
				all &= line.contains(part);
			}
			if (all) {
				found.add(line);
			}
		}
		if (found.size() != 1) {
			throw new AssertionError("Expected one report with " + Arrays.toString(parts) + ", got " + found
					+ " of " + reports());
		}
		return found.get(0);
	}
}
