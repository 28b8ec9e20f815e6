/*
 * Finds a public no-argument method by name through reflection and invokes it on the held object.
 */
package com.garvanix.um.task.syn.server;

/**
 * 调用对象的释放方法（如close），忽略其中的异常
 */
public class Destroyer {
	private Object object;
	private String method;

	public Destroyer(Object object, String method) {
		this.object = object;
		this.method = method;
	}

	public void destroy() {
		// A null object, such as a resource that was never opened, is skipped.
		if (object == null) {
			return;
		}
		try {
			object.getClass().getMethod(method).invoke(object);
		} catch (Throwable e) {
		}
	}
}
