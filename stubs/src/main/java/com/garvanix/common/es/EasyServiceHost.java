/*
 * Stand-in for the platform's container ("EasyService", built on OSGi Declarative Services); not the platform itself.
 * It creates every @EasyService class of the plug-in, fills its @ESRef fields with registered services, calls
 * activate(ComponentContext) after the components its fields hold, and deactivate(ComponentContext) on stop.
 * main registers the platform's own services as stand-ins: an H2 DataSource, logging, the XML configuration reader,
 * the entity information and CRUD services and the sign-in cache.
 */
package com.garvanix.common.es;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.jdbcx.JdbcDataSource;
import org.osgi.service.component.ComponentContext;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

public class EasyServiceHost {
	private static final String PLUGIN_PACKAGE = "com.garvanix.um.task.syn";
	private static final Pattern SETTING = Pattern.compile("#\\{(\\w+)\\}");

	private final File confRoot;
	private final Properties settings;
	private final List<Object> services = new ArrayList<Object>();
	private final Map<Object, Map<String, String>> properties = new IdentityHashMap<Object, Map<String, String>>();
	private final Set<Object> activated = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	public EasyServiceHost(File confRoot, Properties settings) {
		this.confRoot = confRoot;
		this.settings = settings;
	}

	/** A host with the platform's services registered: the DataSource of setting url, under name = setting umds. */
	public static EasyServiceHost withPlatformServices(File confRoot, Properties settings) {
		EasyServiceHost host = new EasyServiceHost(confRoot, settings);
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(settings.getProperty("url"));
		host.register(ds, "name", settings.getProperty("umds"));
		host.register(new JulLog());
		host.register(new XmlConfAdmin(host.confRoot));
		host.register(new EntityServices(ds), "unit", settings.getProperty("umunit"));
		host.register(new LoginCache());
		return host;
	}

	public void register(Object service, String... keyValues) {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		services.add(service);
		properties.put(service, p);
	}

	public void start() throws Exception {
		List<Object> components = new ArrayList<Object>();
		try (ScanResult scan = new ClassGraph().enableAnnotationInfo().acceptPackages(PLUGIN_PACKAGE).scan()) {
			for (Class<?> c : scan.getClassesWithAnnotation(EasyService.class.getName()).loadClasses()) {
				Object component = c.getDeclaredConstructor().newInstance();
				List<String> keyValues = new ArrayList<String>();
				for (Property p : c.getAnnotation(EasyService.class).properties()) {
					keyValues.add(p.name());
					keyValues.add(p.value());
				}
				register(component, keyValues.toArray(new String[0]));
				components.add(component);
			}
		}
		for (Object component : components) {
			for (Field f : references(component)) {
				f.set(component, find(f.getType(), f.getAnnotation(ESRef.class).target()));
			}
		}
		for (Object component : components) {
			activate(component);
		}
	}

	public <T> T getService(Class<T> type) {
		for (Object s : services) {
			if (type.isInstance(s)) {
				return type.cast(s);
			}
		}
		return null;
	}

	public void stop() {
		for (int i = services.size() - 1; i >= 0; i--) {
			call(services.get(i), "deactivate");
		}
	}

	private static List<Field> references(Object component) {
		List<Field> rt = new ArrayList<Field>();
		for (Class<?> c = component.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(ESRef.class)) {
					f.setAccessible(true);
					rt.add(f);
				}
			}
		}
		return rt;
	}

	// the first registered service of that type that matches the filter "(key=value)"; #{name} is the setting name
	private Object find(Class<?> type, String target) {
		Matcher m = SETTING.matcher(target);
		StringBuffer filter = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(filter, Matcher.quoteReplacement(settings.getProperty(m.group(1), "")));
		}
		m.appendTail(filter);
		String[] keyValue = filter.toString().replaceAll("^\\(|\\)$", "").split("=", 2);
		for (Object s : services) {
			if (type.isInstance(s) && (keyValue.length < 2 || keyValue[1].equals(properties.get(s).get(keyValue[0])))) {
				return s;
			}
		}
		return null;
	}

	// the components a component holds are activated before it, as OSGi does
	private void activate(Object component) throws IllegalAccessException {
		if (!activated.add(component)) {
			return;
		}
		for (Field f : references(component)) {
			Object held = f.get(component);
			if (held != null) {
				activate(held);
			}
		}
		call(component, "activate");
	}

	private static void call(Object component, String name) {
		for (Class<?> c = component.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, ComponentContext.class);
				m.setAccessible(true);
				m.invoke(component, (Object) null);
				return;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (InvocationTargetException e) {
				new JulLog().error(component.getClass().getName() + "." + name + " failed", e.getCause());
				return;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** args[0]: the configuration root (default conf), holding host.properties. Runs until stopped. */
	public static void main(String[] args) throws Exception {
		File confRoot = new File(args.length > 0 ? args[0] : "conf");
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(confRoot, "host.properties"))) {
			settings.load(in);
		}
		final EasyServiceHost host = withPlatformServices(confRoot, settings);
		host.start();
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				host.stop();
			}
		}));
		Thread.currentThread().join();
	}
}
