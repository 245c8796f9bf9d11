package com.paypal.here.services.reporting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to describe how reporting defines a page. This annotation must be used in order to describe
 * page reporting information for {@link com.paypal.here.domain.reporting.Page}.
 *
 * Example Usage:
 *
 * <code>
 *     @ReportingMetadata(PageDescriptor.class)
 *     public class PageObject {
 *
 *     }
 * </code>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ReportingMetadata {

    /**
     * Specifies the descriptor used to describes how reporting data fields for pages should
     * be built and cached if necessary.
     *
     * @return The {@link ReportingDescriptor} implementation that provides reporting descriptions
     *         for the annotated {@link com.paypal.here.domain.reporting.Page}. The default value return indicates the built-in
     *         no-op descriptor.
     */
    public Class<? extends ReportingDescriptor> value() default DefaultReportingDescriptor.class;

    /**
     * Specifies whether the supplied reporting data has any variability on a session basis. If true, this
     * will lead to the reporting data being cached at vital reporting events for future reporting. If false,
     * reporting will still be tracked for each event, but no caching will be performed.
     *
     * Default value is {@code true}
     *
     * @return True if reporting data should be cached with vital reporting events to be reported later. If false,
     *              reporting events will still be tracked and reported.
     */
    public boolean useCache() default true;
}
