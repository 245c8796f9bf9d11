package com.paypal.android.base.commons.patterns.mvc;

import android.content.Context;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.factories.LayoutFactory;
import com.paypal.android.base.commons.validation.Assert;

/**
 * Responsible for hooking up the model, view, and presenter together.
 */
public class MVPFactory {
  /**
   * Hookup the components together for the MVP framework.
   * @param context              The android context.
   * @param modelDataContext     The model to use.
   * @param presenter            The presenter (controller) to use.
   * @param view                 The view to use.
   * @param <T>                  The type of view.
   * @return  The reference to the root view used by the framework.
   */
  public static <T extends BindingView> View hookupMVP(Context context, IBindingModel modelDataContext, IPresenter presenter, T view) {
    Assert.Argument.isNotNull("context", context);
    Assert.Argument.isNotNull("model", modelDataContext);
    Assert.Argument.isNotNull("presenter", presenter);
    Assert.Argument.isNotNull("view", view);

    // The view is only removed as a model listener here; the presenter is the one that gets added.
    modelDataContext.removeListener(view);
    LayoutFactory layoutFactory = new LayoutFactory(modelDataContext, presenter);
    // The presenter is set up before it joins the model's listeners, so it never sees model events
    // unprepared.
    presenter.initComponents();
    modelDataContext.addListener(presenter);
    view.setViewListener(presenter);
    // The listener and the model are set before initialize, so layout building can already use
    // both.
    view.setModel(modelDataContext);
    view.initialize(context, layoutFactory);
    // Runs last, once the view is fully built.
    presenter.onViewInitialized();

    return view.getView();
  }

  /**
   * Hookup the components together for the MVP framework.
   * @param context              The android context.
   * @param modelDataContext     The model to use.
   * @param presenter            The presenter (controller) to use.
   * @param view                 The views to use.
   * @param <T>                  The type of view.
   */
  public static <T extends BindingView> void hookupMVP(Context context, IBindingModel modelDataContext, IPresenter presenter, T... view) {
    Assert.Argument.isNotNull("context", context);
    Assert.Argument.isNotNull("model", modelDataContext);
    Assert.Argument.isNotNull("presenter", presenter);
    // Only the array itself is checked. A null element fails inside the loop.
    Assert.Argument.isNotNull("view", view);

    // All views share one LayoutFactory, one presenter setup and one model subscription.
    LayoutFactory layoutFactory = new LayoutFactory(modelDataContext, presenter);
    presenter.initComponents();
    modelDataContext.addListener(presenter);

    for(int i = 0; i < view.length; i++) {
      modelDataContext.removeListener(view[i]);
      view[i].setViewListener(presenter);
      view[i].setModel(modelDataContext);
      view[i].initialize(context, layoutFactory);
    }

    // Called once after every view is built. With an empty array, it still runs even though there
    // are no views.
    presenter.onViewInitialized();
  }
}
