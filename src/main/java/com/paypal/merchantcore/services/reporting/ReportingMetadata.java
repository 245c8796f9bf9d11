/*
 * Runtime annotation on screen classes or fields that picks the descriptor class and whether one
 * instance per class is reused across resumes.
 */
package com.paypal.merchantcore.services.reporting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ReportingMetadata {
  Class<? extends ReportingDescriptor> value() default DefaultReportingDescriptor.class;

  boolean useCache() default true;
}
