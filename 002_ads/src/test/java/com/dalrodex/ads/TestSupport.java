package com.dalrodex.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.services.ServicesProvider;
import com.dalrodex.utils.AppContextHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Robolectric keeps static state from one test to the next: start() gives each test a fresh app
 * (settings read anew, no lifecycle, manager, location or services). Extra classes whose statics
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
			throw new AssertionError("Expected one report with " + java.util.Arrays.toString(parts) + ", got " + found
					+ " of " + reports());
		}
		return found.get(0);
	}
}
