/*
 * Turns activity and fragment lifecycle events into reporting calls. On resume it finds the
 * screen's ReportingDescriptor, either from the class's ReportingMetadata annotation or from
 * annotated public fields, logs its page view to the delegate and keeps it as the current activity
 * or child fragment descriptor. onViewClicked then looks up the clicked view's ID in those
 * descriptors' link maps. An activity resume clears the fragment descriptor and a pause clears
 * both, so a fragment must resume after its activity for its links to count.
 */
package com.paypal.merchantcore.services.reporting;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.ActivityLifecycleListenerAdapter;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.reporting.ReportingConstants;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ReportingActivityLifeCycleListener extends ActivityLifecycleListenerAdapter {

  private final ReportingService _delegate;
  /**
   * Descriptor instances cached by class, so annotated screens with useCache share one instance.
   */
  private final Map<Class<? extends ReportingDescriptor>, ReportingDescriptor> _reportingMetaData =
      new HashMap<Class<? extends ReportingDescriptor>, ReportingDescriptor>();
  private ReportingDescriptor _currentReportingDescriptor;
  private ReportingDescriptor _childReportingDescriptor;

  public ReportingActivityLifeCycleListener(ReportingService delegate) {
    this._delegate = delegate;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    _currentReportingDescriptor = onScreenResumed(activity.getClass().<ReportingMetadata>getAnnotation(ReportingMetadata.class), activity);
    // Clearing the child descriptor keeps links of the previous screen's fragment from matching
    // until a fragment of this activity resumes.
    _childReportingDescriptor = null;
  }

  @Override
  public void onFragmentResumed(Fragment fragment) {
    _childReportingDescriptor = onScreenResumed(fragment.getClass().<ReportingMetadata>getAnnotation(ReportingMetadata.class), fragment);
  }

  public ReportingDescriptor onScreenResumed(ReportingMetadata metadata, Object screen) {
    ReportingDescriptor screenReportingDescriptor;
    if (null == metadata) {
      // Without a class annotation, annotated public fields are searched; that path logs its own
      // page views, so none is logged below.
      screenReportingDescriptor = tryHandleDynamicDescriptor(screen, screen.getClass());
    } else {
      Class<? extends ReportingDescriptor> metaDataClz = metadata.value();
      // Cached mode creates one instance per class on first use; otherwise a fresh instance is
      // made on every resume and replaces the cached entry.
      if (metadata.useCache()) {
        if (!_reportingMetaData.containsKey(metaDataClz)) {
          screenReportingDescriptor = createNewReportingDescriptor(metaDataClz);
          registerDescriptor(metaDataClz, screenReportingDescriptor);
        } else {
          screenReportingDescriptor = _reportingMetaData.get(metaDataClz);
        }
      } else {
        screenReportingDescriptor = createNewReportingDescriptor(metaDataClz);
        registerDescriptor(metaDataClz, screenReportingDescriptor);
      }

      // The descriptor is null when it could not be instantiated.
      final Page page = screenReportingDescriptor != null ? screenReportingDescriptor.getPageName() : null;

      // A null page or a page named like ReportingConstants.IGNORE is not logged.
      if (page != null && !ReportingConstants.IGNORE.getPageName().equals(page.getPageName())) {
        _delegate.logPageView(page);
      }
    }

    return screenReportingDescriptor;
  }

  private ReportingDescriptor tryHandleDynamicDescriptor(Object screen, Class<?> screenClass) {
    ReportingDescriptor screenReportingDescriptor = null;
    // getFields returns public fields only, inherited ones included, so private annotated fields
    // are never examined.
    final Field[] declaredFields = screenClass.getFields();
    for (Field declaredField : declaredFields) {
      if (declaredField.isAnnotationPresent(ReportingMetadata.class)) {
        try {
          // Each non-null descriptor is registered and logged, and a later one replaces the
          // result; a null value ends the search and makes the result null even if an earlier
          // field supplied one.
          final Object reportingDescriptor = tryGetDescriptorValue(screen, declaredField);
          if (reportingDescriptor != null) {
            screenReportingDescriptor = (ReportingDescriptor) reportingDescriptor;

            final Class<? extends ReportingDescriptor> metaDataClz =
                (Class<? extends ReportingDescriptor>) screenReportingDescriptor.getClass();

            // An existing cache entry for this class is kept, not replaced.
            if (!_reportingMetaData.containsKey(metaDataClz)) {
              registerDescriptor(metaDataClz, screenReportingDescriptor);
            }

            // For an activity this also sets the current descriptor.
            if (screen instanceof Activity) {
              _currentReportingDescriptor = screenReportingDescriptor;
            }

            final Page page = screenReportingDescriptor.getPageName();
            if (page != null && !ReportingConstants.IGNORE.getPageName().equals(page.getPageName())) {
              _delegate.logPageView(page);
            }
          } else {
            // Stop at the first annotated field that holds no descriptor.
            screenReportingDescriptor = null;
            break;
          }
        } catch (IllegalAccessException e) {
          // Access failures are logged and the loop moves on to the next field.
          Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
      }
    }
    return screenReportingDescriptor;
  }

  private Object tryGetDescriptorValue(Object instance, Field declaredField) throws IllegalAccessException {
    Object reportingDescriptor = null;
    try {
      // Field.get throws NullPointerException for an instance field read on a null instance; that
      // case returns null.
      if (!declaredField.isAccessible()) {
        declaredField.setAccessible(true);
      }
      reportingDescriptor = declaredField.get(instance);
    } catch (NullPointerException ignored) {
    }
    return reportingDescriptor;
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Clicks are not logged between pause and the next resume. The fragment descriptor is set
    // again when a fragment resumes.
    _currentReportingDescriptor = null;
    _childReportingDescriptor = null;
  }

  @Override
  public void onViewClicked(View view) {
    if (view != null) {
      int id = view.getId();
      // Fragment links are checked when no activity descriptor is set or it lacks the ID. When
      // both have the ID, the activity's link wins.
      if (_currentReportingDescriptor != null && _currentReportingDescriptor.getLinks().containsKey(id)) {
        _delegate.logLink(_currentReportingDescriptor.getLinks().get(id));
      } else if (_childReportingDescriptor != null) {
        if (_childReportingDescriptor.getLinks().containsKey(id)) {
          _delegate.logLink(_childReportingDescriptor.getLinks().get(id));
        }
      }
    }
  }

  /**
   * Null descriptors are not stored, so a class that failed to instantiate is tried again on the
   * next resume.
   */
  private void registerDescriptor(
      Class<? extends ReportingDescriptor> reportingDescriptorClass,
      ReportingDescriptor screenReportingDescriptor) {
    if (screenReportingDescriptor != null) {
      _reportingMetaData.put(reportingDescriptorClass, screenReportingDescriptor);
    }
  }

  /**
   * newInstance needs an accessible no-argument constructor of a concrete class; otherwise the
   * error is logged and null is returned.
   */
  private <T extends ReportingDescriptor> T createNewReportingDescriptor(Class<T> value) {
    try {
      return value.newInstance();
    } catch (InstantiationException e) {
      Logging.e(Logging.LOG_PREFIX, e.getMessage());
    } catch (IllegalAccessException e) {
      Logging.e(Logging.LOG_PREFIX, e.getMessage());
    }
    return null;
  }

}
