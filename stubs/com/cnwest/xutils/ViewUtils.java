/*
 * Stand-in replacement for the xUtils-2.x fork (com.cnwest.xutils), written from its callers in
 * this project. Fills @ViewInject fields and wires @OnClick / @OnTouch methods by reflection,
 * over the handler's class and its own superclasses (android.* and java.* classes are skipped).
 */
package com.cnwest.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.cnwest.xutils.view.annotation.event.OnTouch;

public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Injects an activity from its content view; call it after setContentView.
	 */
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Injects any object (a fragment, a view holder) from the views under view.
	 */
	public static void inject(Object handler, View view) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					View v = view.findViewById(viewInject.value());
					if (v != null) {
						setField(field, handler, v);
					}
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					for (int id : onClick.value()) {
						View v = view.findViewById(id);
						if (v != null) {
							v.setOnClickListener(new ClickListener(handler, method));
						}
					}
				}
				OnTouch onTouch = method.getAnnotation(OnTouch.class);
				if (onTouch != null) {
					for (int id : onTouch.value()) {
						View v = view.findViewById(id);
						if (v != null) {
							v.setOnTouchListener(new TouchListener(handler, method));
						}
					}
				}
			}
		}
	}

	private static void setField(Field field, Object handler, View v) {
		try {
			field.setAccessible(true);
			field.set(handler, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object invoke(Object handler, Method method, Object... args) {
		try {
			method.setAccessible(true);
			return method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static class ClickListener implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		ClickListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			invoke(handler, method, v);
		}
	}

	private static class TouchListener implements View.OnTouchListener {
		private final Object handler;
		private final Method method;

		TouchListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return (Boolean) invoke(handler, method, v, event);
		}
	}
}
