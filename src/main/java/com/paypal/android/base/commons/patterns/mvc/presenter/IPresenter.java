package com.paypal.android.base.commons.patterns.mvc.presenter;

import com.paypal.android.base.commons.patterns.mediator.Colleague;
import com.paypal.android.base.commons.patterns.mvc.IController;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Presenter of an MVP screen: it handles the view's events and commands, listens to the model, and
 * follows the life cycle of the screen that hosts it.
 *
 * @param <T> the view it presents.
 */
public interface IPresenter<T extends IView> extends IController, ModelEventListener, Colleague {

  /**
   * Called once the view has been built and bound.
   */
  void onViewInitialized();

  void onStart();

  void onStop();

  void onResume();

  void onPause();

  void onDestroy();

  void onBackKeyPressed();
}
