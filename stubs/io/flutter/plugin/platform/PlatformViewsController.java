// Stand-in for the Flutter engine's PlatformViewsController: keeps the view factories by type and
// the views that Dart has asked for by id.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Dart asks for a view of viewType with an id and creation arguments. */
    public PlatformView createView(Context context, String viewType, int id, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("unknown view type " + viewType);
        }
        if (views.containsKey(id)) {
            throw new IllegalStateException("view id " + id + " is taken");
        }
        PlatformView view = factory.create(context, id, args);
        views.put(id, view);
        return view;
    }

    public PlatformView getPlatformViewById(int id) {
        return views.get(id);
    }

    public void disposeView(int id) {
        PlatformView view = views.remove(id);
        if (view == null) {
            throw new IllegalStateException("no view with id " + id);
        }
        view.dispose();
    }
}
