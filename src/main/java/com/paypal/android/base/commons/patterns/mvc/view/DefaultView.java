package com.paypal.android.base.commons.patterns.mvc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.IModel;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;

import java.lang.reflect.Field;

/**
 * View built from one layout resource. The listener and the model are set first; initialize then
 * inflates the layout, calls initLayout, and from then on the view listens to its model.
 *
 * @param <T> the model.
 * @param <V> the root view of the layout.
 */
public class DefaultView<T extends IModel, V extends View> implements IView, ModelEventListener {

    private final int _layoutId;

    protected T _model;
    protected Context _parent;
    protected LayoutInflater _inflater;
    protected V _layoutDelegate;
    protected ViewEventListener _viewListener;
    private boolean _isInitialized;

    public DefaultView(int layoutId) {
        _layoutId = layoutId;
    }

    @Override
    public void setViewListener(ViewEventListener listener) {
        _viewListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setModel(IModel model) {
        _model = (T) model;
    }

    @Override
    public void initialize(Context context) {
        _parent = context;
        _inflater = LayoutInflater.from(context);
        buildLayout();
    }

    @Override
    public void initialize(Context context, LayoutFactory layoutFactory) {
        _parent = context;
        // A clone, since the context's own inflater may already carry a factory and takes only one.
        _inflater = LayoutInflater.from(context).cloneInContext(context);
        _inflater.setFactory(layoutFactory);
        buildLayout();
    }

    @SuppressWarnings("unchecked")
    private void buildLayout() {
        _layoutDelegate = (V) createViewUsingInflater(_layoutId, _parent);
        initLayout();
        _isInitialized = true;
        // Only now, so that no model change reaches modelChanged before initLayout has found the views.
        _model.addListener(this);
    }

    @Override
    public boolean isInitialized() {
        return _isInitialized;
    }

    /**
     * Inflates a layout with this view's inflater, so its components are bound like the main layout.
     */
    protected View createViewUsingInflater(int layoutID, Context c) {
        return _inflater.inflate(layoutID, null);
    }

    /**
     * Runs once the layout is inflated. By default it fills the fields marked with ViewWithId.
     */
    protected void initLayout() {
        initAndBindFields(this, _layoutDelegate);
    }

    /**
     * Sets each field of target marked with ViewWithId (in its class and superclasses) to the view of
     * that id under root.
     */
    protected void initAndBindFields(Object target, View root) {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                final ViewWithId viewWithId = field.getAnnotation(ViewWithId.class);
                if (viewWithId != null) {
                    field.setAccessible(true);
                    try {
                        field.set(target, root.findViewById(viewWithId.value()));
                    } catch (IllegalAccessException e) {
                        Logging.e(Logging.LOG_PREFIX, e.getMessage());
                    }
                }
            }
        }
    }

    public <S extends View> S findViewById(int id, Class<S> viewClass) {
        return viewClass.cast(_layoutDelegate.findViewById(id));
    }

    @Override
    public V getView() {
        return _layoutDelegate;
    }

    public Context getContext() {
        return _parent;
    }

    @Override
    public void notifyViewListener(IView source, EventType type) {
        notifyViewListener(source, type, null);
    }

    @Override
    public void notifyViewListener(IView source, EventType type, Object value) {
        _viewListener.processViewEvent(new ViewEvent(source, type, value));
    }

    @Override
    public void modelChanged(ModelChangeEvent modelChange) {
    }
}
