package com.paypal.merchantcore;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * UIObservable creates rxObservables that observe changes on the main thread
 */
public class UIObservable {

   private UIObservable(){
   }

   /**
    * Only delivery to subscribers moves to the main thread; the onSubscribe work still runs on the
    * subscribing thread.
    */
   public static <T> Observable<T> create(Observable.OnSubscribe<T> onSubscribe){
      return Observable.create(onSubscribe).observeOn(AndroidSchedulers.mainThread());
   }
}
