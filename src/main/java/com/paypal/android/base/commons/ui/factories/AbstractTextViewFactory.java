package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.StringFormatter;
import com.paypal.android.base.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractTextViewFactory extends UIComponentFactory {

    /**
     * Shared by every factory and keyed by file name under the fonts asset folder. Only successful
     * loads are stored.
     */
    private static final Map<String, Typeface> s_loadedTypeface = new HashMap<String, Typeface>();

    /**
     * Apply a typeface to the passed TextView, if one was provided in either a custom attribute, view style, or theme
     *
     * @param context        Context in which to do the stylizing
     * @param attrs          Attribute set to look for typeface attributes in
     * @param a              TypedArray of the attributes
     * @param textView       TextView to apply to the typeface to
     * @param styleAttribute Theme Attribute to use when checking for themed typeface
     * @param fontAttribute  Field to use when checking for typeface values
     */
    protected void stylize(Context context, AttributeSet attrs, TypedArray a, TextView textView, int styleAttribute,
                           int fontAttribute) {
        // read this attribute from the view attributes
        String typefaceName = getTypefaceFromView(context, attrs, fontAttribute);

        // A typeface named on the view wins. The theme is consulted only when the view gives null
        // or an empty name.
        if (StringUtils.isNotEmpty(typefaceName)) {
            setTypeface(context, textView, typefaceName);
        } else {
            // read value from theme if it wasn't in the view attributes
            typefaceName = getTypefaceFromTheme(context, styleAttribute, fontAttribute);
            if (StringUtils.isNotEmpty(typefaceName)) {
                setTypeface(context, textView, typefaceName);
            }
        }
    }

    /**
     * @param context            The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs              The attributes of the XML tag that is inflating the view.
     * @param associatedAttrId   The reference Id of the attribute to read.
     * @return The font name if resolved.  Otherwise returns null.
     */
    static String getTypefaceFromView(final Context context, final AttributeSet attrs,
                                      final int associatedAttrId) {
        String typefaceName = null;

        // -1 means no attribute id was given. attrs is null when the view is built in code.
        if ((associatedAttrId != -1) && (attrs != null)) {
            final String attrName;
            try {
                // The attribute's entry name is used as the XML attribute name, looked up without
                // a namespace.
                attrName = context.getResources()
                        .getResourceEntryName(associatedAttrId);
            } catch (Resources.NotFoundException nfe) {
                // unknown attribute id, no typeface
                return typefaceName;
            }
            final int stringResourceId = attrs.getAttributeResourceValue(null, attrName, -1);
            // A positive value is a string resource reference and is resolved through the context.
            // Otherwise the literal attribute text is used.
            if (stringResourceId > 0) {
                typefaceName = context.getString(stringResourceId);
            } else {
                typefaceName = attrs.getAttributeValue(null, attrName);
            }
        }

        return typefaceName;
    }

    /**
     * Read the font attribute from the current theme
     *
     * @param context            The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param defStyleAttr       An attribute in the current theme that contains a reference to a style resource that supplies default values for the view. Can be 0 to not look for defaults.
     * @param associatedAttrId   The reference Id of the attribute to read.
     * @return The font name if resolved.  Otherwise returns null.
     */
    private static String getTypefaceFromTheme(final Context context, final int defStyleAttr,
                                               final int associatedAttrId) {
        String typefaceName = null;

        // Either id set to -1 disables the theme lookup.
        if ((associatedAttrId != -1) && (defStyleAttr != -1)) {
            final Resources.Theme theme = context.getTheme();
            final TypedValue defaultStyle = new TypedValue();
            theme.resolveAttribute(defStyleAttr, defaultStyle, true);

            // A one-element attribute array, so the value is read at index 0.
            final TypedArray defaultStyleAttrs = theme.obtainStyledAttributes(defaultStyle.resourceId, new int[]{associatedAttrId});

            try {
                //Dont use getIndex or hasValue(index) unless we are going to support
                //passing an array of attrs and indexes into this method
                //we dont need to do index cache lookup here
                typefaceName = defaultStyleAttrs.getString(0);
            } catch (Exception e) {
                // Bury it. We dont want a exception occurring when trying to look up Texts
            } finally {
                // Recycled in finally, so the TypedArray is returned even when reading fails.
                defaultStyleAttrs.recycle();
            }
        }

        return typefaceName;
    }

    /**
     * Load and apply the specified Typeface to a TextView
     *
     * @param context
     * @param textView
     * @param typefaceName
     */
    private void setTypeface(final Context context, final TextView textView, final String typefaceName) {
        final Typeface typeface = loadTypeface(context, typefaceName);
        // When no typeface is found, the view keeps its current one.
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * Attempt to load a Typeface for the given name
     *
     * @param context      the Context of the activity
     * @param typefaceName the name of the typeface
     * @return the Typeface or null if not found
     */
    private Typeface loadTypeface(final Context context, final String typefaceName) {
        Typeface typeface = null;

        if (StringUtils.isEmpty(typefaceName)) {
            typeface = null;
        } else {
            // A cache hit skips the asset listing and file load.
            typeface = s_loadedTypeface.get(typefaceName);
            if (typeface == null) {
                final AssetManager assetManager = context.getAssets();

                try {
                    // The name is checked against the fonts folder listing first, so a missing
                    // file gives null rather than a createFromAsset failure. For example,
                    // "MyFont.ttf" loads "fonts/MyFont.ttf". Any Throwable is swallowed, leaving
                    // null.
                    final String[] fonts = assetManager.list("fonts");

                    if (typefaceExists(fonts, typefaceName)) {
                        typeface = Typeface.createFromAsset(assetManager, String.format("fonts/%s", typefaceName));
                    }
                } catch (Throwable tt) {
                    // bury it since font loading exceptions shouldn't crash the app
                }
            }

            // Only found typefaces are cached, so a missing name is searched again on each call.
            if (typeface != null) {
                s_loadedTypeface.put(typefaceName, typeface);
            }
        }

        return typeface;
    }

    /**
     * Check to see that a font exists
     *
     * @param fonts
     * @param typefaceName
     * @return true if the font exists, false otherwise
     */
    private boolean typefaceExists(String[] fonts, String typefaceName) {
        boolean foundSearchedTypeface = false;

        // loop thru all fonts in the fonts directory to see if the specified font exists
        for (String fontName : fonts) {
            // Exact, case-sensitive match including the file extension.
            if (typefaceName.equals(fontName)) {
                foundSearchedTypeface = true;
                break;
            }
        }
        return foundSearchedTypeface;
    }

    public void handleFormatter(TextView textView, StringFormatter converter, FormatterType type) {
        // Each call adds another watcher. Earlier ones stay attached.
        textView.addTextChangedListener(buildWatcher(textView, converter, type));
    }

    protected TextWatcher buildWatcher(TextView textView, StringFormatter converter, FormatterType type) {
        return new ValueWatcher(textView, converter, type);
    }

    public static enum FormatterType {
        onTextChanged, afterTextChanged, beforeTextChanged;

        private static List<FormatterType> s_types = Arrays.asList(FormatterType.values());

        /**
         * position is the declaration index: 0 onTextChanged, 1 afterTextChanged, 2
         * beforeTextChanged. Any other value throws IndexOutOfBoundsException.
         */
        public static FormatterType getFormatterType(int position) {
            return s_types.get(position);
        }
    }

    /**
     * Base watcher. Only the afterTextChanged type does anything here.
     */
    class ValueWatcher implements TextWatcher {


        private final FormatterType _type;

        private final StringFormatter _converter;

        private boolean _isConverterCallback;

        private final TextView _textView;

        public ValueWatcher(TextView view, StringFormatter converter, FormatterType type) {
            _type = type;
            _converter = converter;
            _textView = view;

        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Editing s inside afterTextChanged re-enters this method. The flag stops that nested
            // call from formatting again.
            if (_type.equals(FormatterType.afterTextChanged) && !_isConverterCallback) {
                _isConverterCallback = true;
                final String result = _converter.format(s.toString());

                // Replaces the Editable's content in place rather than calling setText().
                s.clear();
                s.insert(0, result);

                _isConverterCallback = false;

                // Called after the flag is reset, so changes made here are formatted again.
                _converter.onFormatComplete(result);
            }

        }

    }
}
