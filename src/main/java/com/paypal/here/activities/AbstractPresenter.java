/*
 * Base presenter that keeps the model, view and navigation controller given to its constructor. It
 * supplies empty bodies for every IPresenter lifecycle and event callback and every
 * ActionBarClickListener button and image callback, so a subclass overrides only the ones it
 * reacts to.
 */
package com.paypal.here.activities;

import com.paypal.android.base.commons.patterns.mediator.MediatorEvent;
import com.paypal.android.base.commons.patterns.mvc.model.IModel;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.ui.views.actionbarViews.ActionBarClickListener;

public abstract class AbstractPresenter<T extends IView, S extends IModel, U extends NavigationController>
        implements IPresenter<T>, ActionBarClickListener
{
    public final T _view;
    public final S _model;
    public final U _controller;

    /**
     * Arguments arrive in the order model, view, controller, which differs from the type parameter
     * order view, model, controller; each is stored as given in a public final field.
     */
    public AbstractPresenter(final S model, final T view, final U controller){
        _model = model;
        _view = view;
        _controller = controller;
    }

    /**
     * No-op, so view events are dropped unless a subclass overrides this.
     */
    @Override
    public void processViewEvent(final ViewEvent event)
    {
    }

    @Override
    public void processMessage(final MediatorEvent event)
    {
    }

    @Override
    public void onViewInitialized()
    {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBackKeyPressed() {

    }

    @Override
    public void onABLeftButtonClicked() {

    }

    @Override
    public void onABRightButtonClicked() {

    }

    @Override
    public void onABLeftImageClicked() {

    }

    @Override
    public void onABRightImageClicked() {

    }
}
