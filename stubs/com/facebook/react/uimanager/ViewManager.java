// Stand-in for React Native's ViewManager (host framework, see README): creates a view as the UI
// manager does (the instance, then its event emitters) and sets props through the @ReactProp
// setters, each called with the view and the prop's value.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.annotations.ReactProp;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  protected void addEventEmitters(ThemedReactContext reactContext, T view) {}

  public T createView(ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    addEventEmitters(reactContext, view);
    return view;
  }

  public void updateProperties(T view, WritableNativeMap props) {
    for (Map.Entry<String, Object> prop : props.entrySet()) {
      for (Method method : getClass().getMethods()) {
        ReactProp reactProp = method.getAnnotation(ReactProp.class);
        if (reactProp != null && reactProp.name().equals(prop.getKey())) {
          Object value = prop.getValue();
          Class<?> type = method.getParameterTypes()[1];
          if (value instanceof Number && (type == int.class || type == Integer.class)) {
            value = ((Number) value).intValue();
          } else if (value instanceof Number && (type == float.class || type == Float.class)) {
            value = ((Number) value).floatValue();
          }
          try {
            method.invoke(this, view, value);
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
          }
        }
      }
    }
  }
}
