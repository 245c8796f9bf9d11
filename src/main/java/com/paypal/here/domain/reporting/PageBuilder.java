/*
 * Builds tracking Page objects, either through setters or by recursively copying an SDK PageImpl
 * together with its parent chain. create hands its fields to PageImpl. PageImpl composes a
 * colon-separated full name from at most two ancestors. It returns additional info either from the
 * stored map or from an evaluator invoked on each call.
 */
package com.paypal.here.domain.reporting;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.lang.Optional;

import java.util.HashMap;
import java.util.Map;

public class PageBuilder {

    private Page _parent;
    private String _name;

    /**
     * create passes this same map instance to every page the builder makes, so info added after
     * create also shows up in pages already built.
     */
    private Map<String, String> _additionalInfo = new HashMap<String, String>();

    private Action<Map<String, String>, Void> _additionalInfoEvaluator;

    public PageBuilder setParent(final Page parent) {
        this._parent = parent;
        return this;
    }

    public PageBuilder setName(final String name) {
        this._name = name;
        return this;
    }

    /**
     * Unlike the other setters these return void and can't be chained; a key that is already
     * present is overwritten by the later value.
     */
    public void addAdditionalInfo(final Map<String, String> additionalInfo) {
        _additionalInfo.putAll(additionalInfo);
    }

    public void addAdditionalInfo(final String key, final String value) {
        _additionalInfo.put(key, value);
    }

    public PageBuilder setAdditionalInfoEvaluator(final Action<Map<String, String>, Void> additionalInfoEvaluator) {
        this._additionalInfoEvaluator = additionalInfoEvaluator;
        return this;
    }

    /**
     * Recurses up the SDK parent chain, so a page with a parent and a grandparent produces three
     * new PageImpls. When the SDK returns null additional info, the copy keeps an empty map.
     */
    public static Page copySDKPage(final com.paypal.merchant.sdk.internal.tracking.PageImpl pageImpl) {
        final PageBuilder pageBuilder = new PageBuilder();
        pageBuilder.setName(pageImpl.getPageName());
        if (pageImpl.getParent() != null) {
            pageBuilder.setParent(PageBuilder.copySDKPage(pageImpl.getParent()));
        }
        final Map<String, String> additionalInfo = pageImpl.getAdditionalInfo();
        if (additionalInfo != null) {
            pageBuilder.addAdditionalInfo(additionalInfo);
        }
        return pageBuilder.create();
    }

    public Page create() {
        return new PageImpl(_parent, _name, _additionalInfo, _additionalInfoEvaluator);
    }

    static class PageImpl implements Page {

        private Page _parent;
        private String _name;

        private final Map<String, String> _additionalInfo;

        private final Action<Map<String, String>, Void> _additionalInfoEvaluator;

        PageImpl(Page parent, String name,
                 Map<String, String> additionalInfo, Action<Map<String, String>, Void> additionalInfoEvaluator) {
            this._parent = parent;
            this._name = name;
            this._additionalInfo = additionalInfo;
            this._additionalInfoEvaluator = additionalInfoEvaluator;
        }

        @Override
        public Page getParent() {
            return _parent;
        }

        public boolean hasParent() {
            return _parent != null;
        }

        @Override
        public String getFullPageName() {
            // With grandparent "A", parent "B" and name "C" this gives "A:B:C"; with only parent
            // "B" it gives "B::C"; with no parent it gives "C::". Ancestors above the grandparent
            // never appear.
            if (hasParent()) {
                if (_parent.hasParent()) {
                    return _parent.getParent().getPageName() + ":" + _parent.getPageName() + ":" + _name;
                } else {
                    return _parent.getPageName() + "::" + _name;
                }
            }
            return getPageName() + "::";
        }

        @Override
        public String getPageName() {
            return _name;
        }

        public Map<String, String> getAdditionalInfo() {
            // A set evaluator replaces the stored map entirely and is invoked with null on every
            // call.
            if (_additionalInfoEvaluator == null) {
                return _additionalInfo;
            } else {
                return _additionalInfoEvaluator.invoke(null);
            }
        }

        public Optional<String> getOtherVersion() {
            return Optional.absent();
        }

        @Override
        public void setPageName(String name) {
            // Renames this page in place; child pages read their parent's name on each
            // getFullPageName call, so they pick up the new name.
            this._name = name;
        }
    }
}
