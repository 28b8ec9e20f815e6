/*
 * Stand-in for the platform's configuration service (IEasyServiceConfAdmin): get(name, type) reads
 * <confRoot>/<name>.xml. The root element's attributes fill the object's simple properties (setX, else the public
 * field x); a getter marked @XMLMapping(tag, childTag) gets one new object for each childTag element under tag.
 */
package com.garvanix.common.es;

import com.garvanix.common.annotations.xml.XMLMapping;
import com.garvanix.common.conf.IEasyServiceConfAdmin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlConfAdmin implements IEasyServiceConfAdmin {
	private final File confRoot;

	public XmlConfAdmin(File confRoot) {
		this.confRoot = confRoot;
	}

	public File getConfRoot() {
		return confRoot;
	}

	// null when there is no such file
	public Object get(String name, Class type) {
		File file = new File(confRoot, name + ".xml");
		if (!file.isFile()) {
			return null;
		}
		try {
			return fill(type, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
		} catch (Exception e) {
			throw new IllegalArgumentException("配置文件错误：" + file, e);
		}
	}

	private static Object fill(Class type, Element element) throws Exception {
		Object object = type.newInstance();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			set(object, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (Method getter : type.getMethods()) {
			XMLMapping mapping = getter.getAnnotation(XMLMapping.class);
			if (mapping == null) {
				continue;
			}
			Class itemType = (Class) ((ParameterizedType) getter.getGenericReturnType()).getActualTypeArguments()[0];
			List list = (List) getter.invoke(object);
			for (Element tag : children(element, mapping.tag())) {
				for (Element child : children(tag, mapping.childTag())) {
					list.add(fill(itemType, child));
				}
			}
		}
		return object;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> rt = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				rt.add((Element) n);
			}
		}
		return rt;
	}

	private static void set(Object object, String name, String text) throws Exception {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method m : object.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
				m.invoke(object, value(m.getParameterTypes()[0], text));
				return;
			}
		}
		Field f = object.getClass().getField(name);
		f.set(object, value(f.getType(), text));
	}

	private static Object value(Class type, String text) {
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text.trim());
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text.trim());
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text.trim());
		}
		return text;
	}
}
