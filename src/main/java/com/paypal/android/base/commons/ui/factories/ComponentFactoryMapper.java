package com.paypal.android.base.commons.ui.factories;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.validation.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory Mapping.  Provides methods for resolving IUIComponentFactory's
 * for registered creation methods.
 */
public class ComponentFactoryMapper {

    /**
     * Static-only holder; no instances are ever created.
     */
    private ComponentFactoryMapper() {

    }

    /**
     * Keyed by the exact tag name the inflater passes in. Platform widgets use their short name
     * and custom components their fully qualified class name. The map is a plain HashMap with no
     * synchronization.
     */
    private static final Map<String, IUIComponentFactory> FACTORY_MAP = new HashMap<String, IUIComponentFactory>();

    static {
        FACTORY_MAP.put("Button", new ButtonFactory());
        FACTORY_MAP.put("TextView", new TextViewFactory());
        FACTORY_MAP.put(EditTextFactory.TAG_NAME, new EditTextFactory());
        FACTORY_MAP.put("com.paypal.android.base.commons.ui.components.AutoResizeEditText", new AutoResizeEditTextFactory());
        FACTORY_MAP.put(LinearLayoutFactory.TAG_NAME, new LinearLayoutFactory());
        FACTORY_MAP.put(RelativeLayoutFactory.TAG_NAME, new RelativeLayoutFactory());
        FACTORY_MAP.put(ListViewFactory.TAG_NAME, new ListViewFactory());
        FACTORY_MAP.put("ToggleButton", new ToggleButtonFactory());
        FACTORY_MAP.put(SwitchFactory.TAG_NAME, new SwitchFactory());
        FACTORY_MAP.put(ImageButtonFactory.TAG_NAME, new ImageButtonFactory());
        FACTORY_MAP.put(ImageViewFactory.TAG_NAME, new ImageViewFactory());
        FACTORY_MAP.put("CheckBox", new CheckBoxFactory());
        FACTORY_MAP.put(FrameLayoutFactory.TAG_NAME, new FrameLayoutFactory());
        FACTORY_MAP.put("com.paypal.android.base.commons.ui.components.AutoResizeButton", new AutoResizeButtonFactory());
        FACTORY_MAP.put("com.paypal.android.base.commons.ui.components.CheckableLinearLayout", new CheckableLinearLayoutFactory());
    }

    /**
     * Add/Replace a factory instance.
     *
     * @param tagName a <code>String</code> value representing an xml tag name.
     * @param componentFactory an IUIComponentFactory instance.
     */
    public static void registerFactory(String tagName, IUIComponentFactory componentFactory) {
        // A null or empty tag name, or a null factory, fails the argument check. Registering a
        // name that already exists replaces its factory.
        Assert.Argument.isNotNullNorEmpty("tagName", tagName);
        Assert.Argument.isNotNull("componentFactory", componentFactory);

        FACTORY_MAP.put(tagName, componentFactory);
    }

    /**
     * If the tag-name matches one of the registered components, the component
     * factory corresponding to the tag-name will be returned.
     *
     * @param name a <code>String</code> representing an xml tag name.
     * @return an <code>Optional<IUIComponentFactory></code>.
     */
    public static Optional<IUIComponentFactory> getFactory(String name) {
        // An unregistered or null name yields absent rather than null, so callers can fall back to
        // default inflation.
        return FACTORY_MAP.containsKey(name) ? Optional.of(FACTORY_MAP.get(name)) : Optional.<IUIComponentFactory>absent();
    }
}
