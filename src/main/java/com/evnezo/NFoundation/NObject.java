/*
 * Base of every N type, holding an optional table of event callbacks. Subclasses register a target
 * object and a method name for each event through registerCB. fireCB later delivers the event by
 * reflection on the main thread, passing the firing object as the first argument, and
 * callbacksDropped lets a subclass silence deliveries still queued. copy returns the object
 * itself, and isEqual and hash fall back to Java equals and hashCode.
 */
package com.evnezo.NFoundation;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NObject {
	/**
	 * Maps each event name to its list of {target, method name} pairs. The table is created on the
	 * first registration and guarded by this object's monitor.
	 */
	private Map<String, List<Object[]>> callbacks;

	public NObject(NObjectNonExistent nonExistent) {
	}

	public NObject copy() {
		return this;
	}

	public NObject mutableCopy() {
		return copy();
	}

	public NString description() {
		return NString.stringWithJString(toString());
	}

	public boolean isEqual(NObject object) {
		return object != null && (object == this || equals(object));
	}

	public long hash() {
		return hashCode();
	}

	/**
	 * The xxxCB(target, method, flag) registrations: target.method(this, args...) is called when
	 * event xxx is fired. A null target drops the event's registrations.
	 */
	protected synchronized void registerCB(String event, Object target, String method) {
		if (callbacks == null)
			callbacks = new HashMap<>();
		if (target == null) {
			callbacks.remove(event);
			return;
		}
		List<Object[]> list = callbacks.get(event);
		if (list == null)
			callbacks.put(event, list = new ArrayList<>());
		// Registering the same target and method twice for one event keeps a single entry, so the
		// event is delivered to it only once.
		for (Object[] cb : list)
			if (cb[0] == target && cb[1].equals(method))
				return;
		list.add(new Object[]{target, method});
	}

	/**
	 * Delivers event to its registered targets by method name, whatever its access, on the main
	 * thread and always later than the current call.
	 */
	protected void fireCB(String event, Object... args) {
		final List<Object[]> list;
		synchronized (this) {
			if (callbacks == null || !callbacks.containsKey(event))
				return;
			// The list is copied under the lock, so registrations changed while the post waits do
			// not alter this delivery.
			list = new ArrayList<>(callbacks.get(event));
		}
		final Object[] all = new Object[args.length + 1];
		all[0] = this;
		System.arraycopy(args, 0, all, 1, args.length);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (callbacksDropped())
				return;
			for (Object[] cb : list)
				invoke(cb[0], (String) cb[1], all);
		});
	}

	/** Whether callbacks fired but not delivered yet are dropped now (a cancelled job's are). */
	protected boolean callbacksDropped() {
		return false;
	}

	private static void invoke(Object target, String name, Object[] args) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// The first method found with this name that takes no more parameters than there
				// are arguments wins, and it receives the leading arguments. Each class is
				// searched before its superclasses. Example: fired with (a, b), the arguments are
				// (this, a, b), so a two-parameter method receives (this, a).
				if (!m.getName().equals(name) || m.getParameterTypes().length > args.length)
					continue;
				try {
					m.setAccessible(true);
					Object[] a = new Object[m.getParameterTypes().length];
					System.arraycopy(args, 0, a, 0, a.length);
					m.invoke(target, a);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
				return;
			}
		}
		throw new IllegalArgumentException("no method " + name + " in " + target.getClass());
	}
}
