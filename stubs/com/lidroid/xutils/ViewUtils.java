// Stands in for xUtils 2's com.lidroid.xutils.ViewUtils.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    /** Sets the @ContentView layout, then injects the activity's views and click handlers. */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Fills the handler's @ViewInject fields from root and wires its @OnClick methods, superclasses included. */
    public static void inject(Object handler, View root) {
        inject(handler, handler.getClass(), root);
    }

    // Superclasses first, so a subclass's handler for the same id wins.
    private static void inject(final Object handler, Class<?> type, View root) {
        // Only @ViewInject fields and @OnClick methods are handled here, while xUtils 2 also
        // injects resources and wires other view events, such as long clicks and item clicks.
        if (type == null || type.getName().startsWith("android.") || type.getName().startsWith("java.")) {
            return;
        }
        inject(handler, type.getSuperclass(), root);
        try {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    field.set(handler, root.findViewById(viewInject.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        for (final Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            call(handler, method, v);
                        }
                    });
                }
            }
        }
    }

    private static void call(Object handler, Method method, View v) {
        try {
            if (method.getParameterTypes().length == 0) {
                method.invoke(handler);
            } else {
                method.invoke(handler, v);
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
