/*
 * Builds click-tracking events for a named link on a page. The builder stores a fixed page and
 * name or evaluators that supply them, and create hands both to a LinkImpl. getParameters then
 * resolves the page and name and joins them with the platform string, which all links share, into
 * tracking keys.
 */
package com.paypal.merchantcore.reporting;

import com.paypal.android.base.commons.lang.Action;

import java.util.Map;

/**
 * A link tracking event an common concept.
 *
 *
 */
public class LinkBuilder {

    /**
     * Static and shared by all links; ReportingContext's constructor sets it.
     */
    private static String s_platform;

    private Page _page;
    private String _name;
    private Action<Page, Void> _pageEvaluator;
    private Action<String, Void> _nameEvaluator;

    public static void setPlatform(String platform) {
        s_platform = platform;

    }

    public LinkBuilder setPage(Page page) {
        _page = page;
        return this;
    }

    public LinkBuilder setName(String name) {
        _name = name;
        return this;
    }

    /**
     * When set, the evaluator takes precedence over setPage and is invoked with a null argument on
     * every getPage call, so the page is resolved at reporting time rather than at create.
     */
    public LinkBuilder setPageEvaluator(Action<Page, Void> pageEvaluator) {
        _pageEvaluator = pageEvaluator;
        return this;
    }

    /**
     * When set, the evaluator replaces the fixed name and runs on every getName call, so each call
     * can return a different value.
     */
    public LinkBuilder setNameEvaluator(Action<String, Void> nameEvaluator) {
        _nameEvaluator = nameEvaluator;
        return this;
    }

    public Link create() {
        return new LinkImpl(_page, _name, _nameEvaluator, _pageEvaluator);
    }


    static class LinkImpl extends AbstractEvent implements Link {

        private Page _page;
        private String _name;
        private final Action<String, Void> _nameEvaluator;
        private final Action<Page, Void> _pageEvaluator;

        LinkImpl(Page page, String name, Action<String, Void> nameEvaluator, Action<Page, Void> pageEvaluator) {
            _page = page;
            _name = name;
            _nameEvaluator = nameEvaluator;
            _pageEvaluator = pageEvaluator;
        }


        @Override
        public Page getPage() {
            // Returns the stored page only when no evaluator was given; otherwise the evaluator's
            // result, which may be null.
            return _pageEvaluator == null ? _page : _pageEvaluator.invoke(null);
        }

        @Override
        public String getName() {
            return _nameEvaluator == null ? _name : _nameEvaluator.invoke(null);
        }

        @Override
        public Map<String, String> getParameters() {
            // Calls getPage twice and getName twice, so evaluators run more than once per call.
            // Example: full page "Home::", link "pay" and platform P give link "pay", pgln
            // "Home:::P|pay", pgrp "Home::", page "Home:::P" and e "cl".
            final Map<String, String> parameters = super.getParameters();
            final String pageWithPlatform = getPage().getFullPageName() + COMPONENT_SEPARATOR + s_platform;
            parameters.put("link", getName());
            parameters.put("pgln", pageWithPlatform + "|" + getName());
            parameters.put("pgrp", getPage().getFullPageName());
            parameters.put("page", pageWithPlatform);
            parameters.put("e", "cl");
            return parameters;
        }
    }
}
