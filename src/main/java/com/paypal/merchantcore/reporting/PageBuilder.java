/*
 * Builds screen-level page events that can be chained to a parent page. PageImpl builds its full
 * name from at most three levels of that chain: grandparent, parent and itself. getParameters
 * turns that name and the shared platform string into tracking keys, then adds extra entries from
 * a fixed map or from an evaluator called each time.
 */
package com.paypal.merchantcore.reporting;

import com.paypal.android.base.commons.lang.Action;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A PageImpl is a screen-level tracking event.
 *
 *
 */
public class PageBuilder {

    private static String s_platform;
    private Page _parent;
    private String _name;
    /**
     * The builder has no setter for this map, so it stays empty. The same map instance is passed
     * to every page this builder creates.
     */
    private Map<String, String> _additionalInfo = new HashMap<>();
    private Action<Map<String, String>, Void> _additionalInfoEvaluator;

    public static void setPlatform(String platform) {
        s_platform = platform;
    }

    public PageBuilder setParent(Page parent) {
        _parent = parent;
        return this;
    }

    public PageBuilder setName(String name) {
        _name = name;
        return this;
    }

    public PageBuilder setAdditionalInfoEvaluator(Action<Map<String, String>, Void> additionalInfo) {
        _additionalInfoEvaluator = additionalInfo;
        return this;
    }

    public Page create() {
        return new PageImpl(_parent, _name, _additionalInfo, _additionalInfoEvaluator);
    }

    static class PageImpl extends AbstractEvent implements Page {

        private Page _parent;
        private String _name;
        /**
         * The empty default is always replaced by the constructor argument.
         */
        private Map<String, String> _additionalInfo = Collections.emptyMap();
        private final Action<Map<String, String>, Void> _additionalInfoEvaluator;

        PageImpl(Page parent, String name, Map<String, String> additionalInfo, Action<Map<String, String>, Void> additionalInfoEvaluator) {
            _parent = parent;
            _name = name;
            _additionalInfo = additionalInfo;
            _additionalInfoEvaluator = additionalInfoEvaluator;
        }

        @Override
        public Page getParent() {
            return _parent;
        }

        @Override
        public boolean hasParent() {
            return _parent != null;
        }

        @Override
        public String getFullPageName() {
            // Always yields three colon-separated slots, and levels above the grandparent are
            // dropped. Examples: root "Home" gives "Home::"; "Settings" under "Home" gives
            // "Home::Settings"; "Bank" under "Settings" under "Home" gives "Home:Settings:Bank"; a
            // child of "Bank" gives "Settings:Bank:X".
            String result;
            if (hasParent()) {
                if (_parent.hasParent()) {
                    result = _parent.getParent().getPageName() + COMPONENT_SEPARATOR + _parent.getPageName() + COMPONENT_SEPARATOR + _name;
                } else {
                    result = _parent.getPageName() + COMPONENT_SEPARATOR + COMPONENT_SEPARATOR + _name;
                }
            } else {
                result = getPageName() + COMPONENT_SEPARATOR + COMPONENT_SEPARATOR;
            }
            return result;
        }

        public String getPageName() {
            return _name;
        }

        public Map<String, String> getAdditionalInfo() {
            // The evaluator, if present, wins and runs on every call with a null argument.
            return _additionalInfoEvaluator == null ? _additionalInfo : _additionalInfoEvaluator.invoke(null);
        }

        public void setPageName(String name) {
            _name = name;
        }


        /**
         * The additional info is added last, so its keys can override pgrp, page and e. If the
         * evaluator returns null, putAll throws NullPointerException.
         */
        public Map<String, String> getParameters() {
            final Map<String, String> parameters = super.getParameters();
            final String pageWithPlatform = getFullPageName() + COMPONENT_SEPARATOR + s_platform;
            parameters.put("pgrp", getFullPageName());
            parameters.put(PAGE, pageWithPlatform);
            parameters.put("e", "im");
            parameters.putAll(getAdditionalInfo());
            return parameters;
        }
    }
}
