/*
 * Turns theme XML streams into theme objects. parseKeyboardTheme builds a full Theme, parseInfo
 * reads the root's name and description, and parseExtraAttributes collects integer values by id.
 * Each entry point builds a DOM through newSecureFactory, reads the root element, and closes the
 * stream in a finally block, so a stream cannot be reused after the call. Small static getters
 * each read one attribute and return a given default when it is absent or fails to parse. The
 * parse helpers layer these reads over styles taken from Theme.createDefault, so an omitted
 * attribute takes the default's value. Failures are logged and swallowed rather than thrown.
 */
package com.zendezo.slideit.theme;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.LanguageTables;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds no instance fields, only constants, so one parser can be reused across streams; each call
 * builds its own DocumentBuilder.
 */
public final class ThemeParser {
    /**
     * Log tag used by every error message below.
     */
    private static final String TAG = "ThemeParser";
    
    /**
     * Attribute names read from key style elements; paddingTop and paddingBottom are also read
     * from BannerSuggestions.
     */
    private static final String ATT_PADDING_TOP = "paddingTop";
    private static final String ATT_PADDING_BOTTOM = "paddingBottom";
    private static final String ATT_SPACE_VERTICAL_LABELS = "spaceVerticalLabels";
    private static final String ATT_FEEDBACK_COLOR_BACKGROUND = "feedbackColorBackground";
    /**
     * Read as a string key by parseIdValues, as an array index by the word color and appearance
     * parsers, and as the theme id on the root.
     */
    private static final String ATT_ID = "id";
    /**
     * Custom key identifier; parseKeys keeps only values 2 through 98.
     */
    private static final String ATT_ID_KEY = "idKey";
    /**
     * Names one of the five base styles placed in defaultStyles, for example KeyButton.
     */
    private static final String ATT_PARENT = "parent";
    
    /**
     * size and color are read from many elements; threshold is read only from PopupResize.
     */
    private static final String ATT_SIZE = "size";
    private static final String ATT_COLOR = "color";
    private static final String ATT_THRESHOLD = "threshold";

    /**
     * Label attributes; LongpressLabel reads feedbackColor but not feedbackSize.
     */
    private static final String ATT_FEEDBACK_SIZE = "feedbackSize";
    private static final String ATT_FEEDBACK_COLOR = "feedbackColor";

    /**
     * strokeWidth feeds LineStyle widths, width and height are read only from PopupResize, value
     * only from AttributeInt, and drawable names a separator image.
     */
    private static final String ATT_STROKE_WIDTH = "strokeWidth";
    private static final String ATT_HEIGHT = "height";
    private static final String ATT_WIDTH = "width";
    private static final String ATT_VALUE = "value";
    private static final String ATT_DRAWABLE = "drawable";

    /**
     * Banner layout attributes, read only from BannerSuggestions.
     */
    private static final String ATT_PADDING_LEFT = "paddingLeft";
    private static final String ATT_PADDING_STATE_DELETE = "paddingStateDelete";
    private static final String ATT_PADDING_STATE_ADD = "paddingStateAdd";
    private static final String ATT_SUGGESTION_GAP = "suggestionGap";
    private static final String ATT_MINWIDTH_SUGGESTION = "minWidthSuggestion";
    private static final String ATT_PADDING_RIGHT = "paddingRight";
    
    /**
     * Children of MainLayout, SymbolLayout and GraffitiLayout, read by parseBackgrounds.
     */
    private static final String NODE_BACKGROUND_KEYBOARD = "BackgroundKeyboard";
    private static final String NODE_BACKGROUND_TOPBAR = "BackgroundTopbar";
    private static final String NODE_TEXT_APPEARANCE = "TextAppearance";
        /**
         * Attributes of a TextAppearance element; typeface must end up non-empty for
         * parseTextAppearance to build a new spec.
         */
        private static final String ATT_TYPEFACE = "typeface";
        private static final String ATT_TEXT_STYLE = "textStyle";
        
    private static final String NODE_BACKGROUND = "Background";
        /**
         * Drawable triple read by parseDrawableSet; drawableC is required and L and R are
         * optional.
         */
        private static final String ATT_DRAWABLE_L = "drawableL";
        private static final String ATT_DRAWABLE_C = "drawableC";
        private static final String ATT_DRAWABLE_R = "drawableR";
        
    /**
     * Children of a key style element; Label and LongpressLabel may each hold a nested
     * TextAppearance.
     */
    private static final String NODE_FEEDBACK_BACKGROUND = "FeedbackBackground";
    private static final String LABEL = "Label";
    private static final String LONGPRESS_LABEL = "LongpressLabel";
    private static final String NODE_KEY = "Key";
    
    /**
     * Holds the same tag name as NODE_TEXT_APPEARANCE, so lookups through either constant match
     * the same elements.
     */
    private static final String NODE_WORDS_APPEARANCE = "TextAppearance";
    private static final String NODE_COLOR_STYLE = "ColorStyle";
        
    /**
     * Float attributes of PopupResize.
     */
    private static final String ATT_IC_RIGHT_LANG_CLOSE = "icRightLangClose";
    private static final String ATT_IC_RIGHT_LANG_RESIZE = "icRightLangResize";
    
    /**
     * Integer entries under ExtraAttributes, collected by parseExtraAttributes.
     */
    private static final String CUSTOM_VALUE_NODE = "AttributeInt";

    /**
     * Builds a factory that refuses DOCTYPE declarations and leaves entity references unexpanded.
     * If the underlying parser does not know the feature, setFeature throws and the empty catch
     * swallows it, so the factory is still returned with only the entity setting applied.
     */
    private static DocumentBuilderFactory newSecureFactory() {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // Reject DOCTYPE declarations so no external entity can be resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }catch (Exception e) {
        }
        dbFactory.setExpandEntityReferences(false);
        return dbFactory;
    }

    /**
     * Returns defaultValue when the element is null, when the attribute is absent (DOM
     * getAttribute then yields an empty string), or when Color.parseColor rejects the text. For
     * example "#FF0000" parses, a known color name such as "red" also parses, and "xyz" is logged
     * and falls back.
     */
    private static int getColorAttribute(String name, Element element, int defaultValue) {
        int retorno = defaultValue;
        try {
            if(element != null) {
                String value = element.getAttribute(name);
                if(!TextUtils.isEmpty(value)) {
                    retorno = Color.parseColor(value);
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed getColorAttribute attributeName= " + name + " " + e.getMessage());
        }
        return retorno;
    }
    
    /**
     * Follows the same fallback rule as getColorAttribute. "1.5" gives 1.5f, while a missing or
     * empty attribute gives defaultValue. "abc" throws NumberFormatException inside, which is
     * logged before defaultValue is returned.
     */
    private static float getFloatAttribute(String name, Element element, float defaultValue) {
        float retorno = defaultValue;
        try {
            if(element != null) {
                String value = element.getAttribute(name);
                if(!TextUtils.isEmpty(value)) {
                    retorno = Float.parseFloat(value);
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed getFloatAttribute attributeName= " + name + " " + e.getMessage());
        }
        return retorno;
    }
    
    /**
     * Decimal text only: "12" gives 12, while "12.0" or "0x0C" fail and return defaultValue.
     */
    private static int getIntAttribute(String name, Element element, int defaultValue) {
        int retorno = defaultValue;
        try {
            if(element != null) {
                String value = element.getAttribute(name);
                if(!TextUtils.isEmpty(value)) {
                    retorno = Integer.parseInt(value);
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed getIntAttribute attributeName= " + name + " " + e.getMessage());
        }
        return retorno;
    }
    
    /**
     * Only "true" or "false", in any letter case, change the result. Any other text such as "1" or
     * "yes" keeps defaultValue and logs nothing.
     */
    private static boolean getBooleanAttribute(String name, Element element, boolean defaultValue) {
        boolean retorno = defaultValue;
        try {
            if(element != null) {
                String value = element.getAttribute(name);
                if(!TextUtils.isEmpty(value)) {
                    if(value.equalsIgnoreCase("true")) {
                        retorno = true;
                    }else
                    if(value.equalsIgnoreCase("false")) {
                        retorno = false;
                    }
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed getBooleanAttribute attributeName= " + name + " " + e.getMessage());
        }
        return retorno;
    }
    
    /**
     * An attribute set to the empty string counts as missing, so it cannot override a non-empty
     * default.
     */
    private static String getStringAttribute(String name, Element element, String defaultValue) {
        String retorno = defaultValue;
        try {
            if(element != null) {
                String value = element.getAttribute(name);
                if(!TextUtils.isEmpty(value)) {
                    retorno = value;
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed getStringAttribute attributeName= " + name + " " + e.getMessage());
        }
        return retorno;
    }

    /**
     * getElementsByTagName searches all descendants, not only direct children, and item(0) is the
     * first match in document order. Returns null when element is null or nothing matches.
     */
    private static Element getElementByName(String nodeName, Element element) {
        Element rElement = null;
        try {
            if(element != null) {
                NodeList temp = element.getElementsByTagName(nodeName);
                if(temp != null && temp.getLength() > 0) {
                    rElement = (Element) temp.item(0);
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed getElementByName elementName= " + nodeName + " " + e.getMessage());
        }
        return rElement;
    }
    
    /**
     * Returns every descendant with the tag, possibly as an empty list. It returns null only when
     * element is null or the lookup throws, and callers check both cases.
     */
    private static NodeList getNodeListByName(String nodeName, Element element) {
        NodeList rNodeList = null;
        try {
            if(element != null) {
                rNodeList = element.getElementsByTagName(nodeName);
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed getNodeListByName nodeListName= " + nodeName + " " + e.getMessage());
        }
        return rNodeList;
    }

    /**
     * With a non-null element the result is either a new set or null, and it is null whenever
     * drawableC is empty, whatever L and R hold. defaultValue comes back only for a null element
     * or after an exception, so passing a default does not carry its drawables over when the
     * element exists.
     */
    private DrawableSet parseDrawableSet(Element element, DrawableSet defaultValue) {
        DrawableSet set = defaultValue;
        try {
            if(element != null) {
                set = new DrawableSet();
                set.drawableR = getStringAttribute(ATT_DRAWABLE_R, element, null);
                set.drawableL = getStringAttribute(ATT_DRAWABLE_L, element, null);
                set.drawableC = getStringAttribute(ATT_DRAWABLE_C, element, null);
                if(TextUtils.isEmpty(set.drawableC)) {
                    set = null;
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed parseTextAppearance " + e.getMessage());
            set = defaultValue;
        }
        return set;
    }
    
    /**
     * Builds a spec only when a typeface name is found. With a default, a missing typeface or
     * textStyle falls back to the default's, so <TextAppearance textStyle="bold"/> over a default
     * with font F yields a new spec (F, bold). With a null default and no typeface, the incoming
     * null is returned.
     */
    private TypefaceSpec parseTextAppearance(Element element, TypefaceSpec defaultValue) {
        TypefaceSpec spec = defaultValue;
        try {
            if(element != null) {
                String fontName;
                String textStyle;
                if(defaultValue == null) { 
                    fontName = getStringAttribute(ATT_TYPEFACE, element, null);
                    textStyle = getStringAttribute(ATT_TEXT_STYLE, element, null);
                }else {
                    fontName = getStringAttribute(ATT_TYPEFACE, element, defaultValue.getFontName());
                    textStyle = getStringAttribute(ATT_TEXT_STYLE, element, defaultValue.getTextStyle());
                }
                if(!TextUtils.isEmpty(fontName)) {
                    spec = new TypefaceSpec(fontName, textStyle);
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed parseTextAppearance " + e.getMessage());
        }
        
        return spec;
    }
    
    /**
     * Requires a non-null defaultValue, whose size, color and appearance supply every fallback.
     * With a null default the empty catch leaves that null as the result.
     */
    private TextStyle parseTextStyle(Element element, TextStyle defaultValue) {
        TextStyle style = defaultValue;
        try {
            if(element != null) {
                float size = getFloatAttribute(ATT_SIZE, element, defaultValue.getSize());
                int color = getColorAttribute(ATT_COLOR, element, defaultValue.getColor());
                
                // A nested TextAppearance inherits from the default's appearance; without one, the
                // default's spec is reused as is.
                Element appearance = getElementByName(NODE_TEXT_APPEARANCE, element);
                TypefaceSpec appearanceSpec;
                if(appearance != null) {
                    appearanceSpec = parseTextAppearance(appearance, defaultValue.getAppearance());
                }else {
                    appearanceSpec = defaultValue.getAppearance();
                }
                style = new TextStyle(-1.0F, color, size, appearanceSpec);
            }
        }catch (Exception e) {
        }
        return style;
    }
    
    /**
     * Returns null when element is null or when neither BackgroundKeyboard nor BackgroundTopbar
     * yields a set with drawableC. One usable side is enough to build KeyBackgrounds, with the
     * other side passed as null.
     */
    private KeyBackgrounds parseBackgrounds(Element element) {
        KeyBackgrounds background = null;
        try {
            if(element != null) {
                DrawableSet keyboardSet = null;
                DrawableSet topbarSet = null;
                Element keyboard = getElementByName(NODE_BACKGROUND_KEYBOARD, element);
                if(keyboard != null) {
                    keyboardSet = parseDrawableSet(keyboard, null);
                }
                
                Element topbar = getElementByName(NODE_BACKGROUND_TOPBAR, element);
                if(topbar != null) {
                    topbarSet = parseDrawableSet(topbar, null);
                }
                
                if(keyboardSet != null || topbarSet != null) {
                    background = new KeyBackgrounds(keyboardSet, topbarSet);
                }
            }
        }catch (Exception e) {
        }
        return background;
    }
    
    /**
     * Overlays a custom Key element onto defaultValue by assigning its public fields in place, so
     * the object passed in is the one returned. Unlike parseKeyData, a missing feedbackColor keeps
     * the base style's feedback color instead of following the label color. Nested appearances are
     * parsed without a default, and backgrounds are read for every key.
     */
    private KeyStyle parseKeyDataCustom(Element element, KeyStyle defaultValue) {
        KeyStyle data = null;
        try {
            if(defaultValue != null) {
                data = defaultValue;
            }else {
                // A null base starts from KeyStyle.createDefault().
                data = KeyStyle.createDefault();
            }
            if(element != null) {
                data.paddingTop = getFloatAttribute(ATT_PADDING_TOP, element, data.paddingTop);
                data.paddingBottom = getFloatAttribute(ATT_PADDING_BOTTOM, element, data.paddingBottom);
                data.spaceVerticalLabels = getFloatAttribute(ATT_SPACE_VERTICAL_LABELS, element, data.spaceVerticalLabels);
                data.feedbackColorBackground = getColorAttribute(ATT_FEEDBACK_COLOR_BACKGROUND, element, data.feedbackColorBackground);
                
                // Both lookups search all descendants of the key element.
                Element label = getElementByName(LABEL, element);
                Element longpress = getElementByName(LONGPRESS_LABEL, element);
                
                if(label != null) {
                    data.labelSize = getFloatAttribute(ATT_SIZE, label, data.labelSize);
                    data.labelColor = getColorAttribute(ATT_COLOR, label, data.labelColor);
                    data.labelFeedbackSize = getFloatAttribute(ATT_FEEDBACK_SIZE, label, data.labelFeedbackSize);
                    data.labelFeedbackColor = getColorAttribute(ATT_FEEDBACK_COLOR, label, data.labelFeedbackColor);
                    
                    Element labelAppearance = getElementByName(NODE_TEXT_APPEARANCE, label);
                    if(labelAppearance != null) {
                        data.setLabelAppearance(parseTextAppearance(labelAppearance, null));
                    }
                }
                
                if(longpress != null) {
                    data.longpressSize = getFloatAttribute(ATT_SIZE, longpress, data.longpressSize);
                    data.longpressColor = getColorAttribute(ATT_COLOR, longpress, data.longpressColor);
                    data.longpressFeedbackColor = getColorAttribute(ATT_FEEDBACK_COLOR, longpress, data.longpressFeedbackColor);
                    
                    Element longAppearance = getElementByName(NODE_TEXT_APPEARANCE, longpress);
                    if(longAppearance != null) {
                        data.setLongpressAppearance(parseTextAppearance(longAppearance, null));
                    }
                }
                
                // When the child lacks drawableC, parseDrawableSet returns null, and that null is
                // what the setter receives.
                Element backgroundE = getElementByName(NODE_FEEDBACK_BACKGROUND, element);
                if(backgroundE != null) {
                    data.setFeedbackBackground(parseDrawableSet(backgroundE, null));
                }
                
                backgroundE = getElementByName(NODE_BACKGROUND, element);
                if(backgroundE != null) {
                    data.setBackground(parseDrawableSet(backgroundE, null));
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed parseKeyDataCustom " + e.getMessage());
        }
        return data;
    }

    /**
     * Builds a fresh KeyStyle from the element, with defaultValue supplying every fallback, so
     * defaultValue must be non-null whenever element is present. A null element returns the
     * default object itself. Any exception also returns the default, so a partly read element
     * never yields a half-built style.
     */
    private KeyStyle parseKeyData(Element element, KeyStyle defaultValue, boolean isButton) {
        KeyStyle data = defaultValue;
        try {
            if(element != null) {
                float paddingTop = getFloatAttribute(ATT_PADDING_TOP, element, defaultValue.paddingTop);
                float paddingBottom = getFloatAttribute(ATT_PADDING_BOTTOM, element, defaultValue.paddingBottom);
                float spaceVerticalLabels = getFloatAttribute(ATT_SPACE_VERTICAL_LABELS, element, defaultValue.spaceVerticalLabels);
                int feedbackColorBackground =
                        getColorAttribute(ATT_FEEDBACK_COLOR_BACKGROUND, element, defaultValue.feedbackColorBackground);
                
                Element label = getElementByName(LABEL, element);
                Element longpress = getElementByName(LONGPRESS_LABEL, element);

                // Locals start at the default's values, so a missing Label or LongpressLabel keeps
                // all of them, including the default feedback colors.
                float labelSize = defaultValue.labelSize;
                int labelColor = defaultValue.labelColor;
                float labelFeedbackSize = defaultValue.labelFeedbackSize;
                int labelFeedbackColor = defaultValue.labelFeedbackColor;
                TypefaceSpec labelAppearance = defaultValue.getLabelAppearance();
                
                float longpressSize = defaultValue.longpressSize;
                int longpressColor = defaultValue.longpressColor;
                int longpressFeedbackColor = defaultValue.longpressFeedbackColor;
                TypefaceSpec longpressAppearance = defaultValue.getLongpressAppearance();

                if(label != null) {
                    labelSize = getFloatAttribute(ATT_SIZE, label, defaultValue.labelSize);
                    labelColor = getColorAttribute(ATT_COLOR, label, defaultValue.labelColor);
                    labelFeedbackSize = getFloatAttribute(ATT_FEEDBACK_SIZE, label, defaultValue.labelFeedbackSize);
                    // Falls back to the label color just read, not to the default's feedback
                    // color: <Label color="#FF0000"/> gives red feedback even if the default's
                    // feedback color differs.
                    labelFeedbackColor = getColorAttribute(ATT_FEEDBACK_COLOR, label, labelColor);
                    
                    Element labelAppearanceE = getElementByName(NODE_TEXT_APPEARANCE, label);
                    if(labelAppearanceE != null) {
                        // Passing the current spec as the default lets a partial TextAppearance
                        // change only the style or only the font.
                        labelAppearance = parseTextAppearance(labelAppearanceE, labelAppearance);
                    }
                }

                if(longpress != null) {
                    longpressSize = getFloatAttribute(ATT_SIZE, longpress, defaultValue.longpressSize);
                    longpressColor = getColorAttribute(ATT_COLOR, longpress, defaultValue.longpressColor);
                    // Same rule as the label: long-press feedback follows the long-press color
                    // when feedbackColor is absent.
                    longpressFeedbackColor = getColorAttribute(ATT_FEEDBACK_COLOR, longpress, longpressColor);
                    
                    Element longpressAppearanceE = getElementByName(NODE_TEXT_APPEARANCE, longpress);
                    
                    if(longpressAppearanceE != null) {
                        longpressAppearance = parseTextAppearance(longpressAppearanceE, longpressAppearance);
                    }
                }
                
                data = new KeyStyle(
                        labelSize,
                        labelColor,
                        labelFeedbackSize,
                        labelFeedbackColor,
                        longpressSize,
                        longpressColor,
                        longpressFeedbackColor,
                        labelAppearance,
                        longpressAppearance,
                        feedbackColorBackground,
                        paddingTop,
                        paddingBottom,
                        spaceVerticalLabels);
                
                // Only button styles read backgrounds; a Background child under a letter, symbol
                // or emoticon element is not read here.
                if(isButton) {
                    Element backgroundE = getElementByName(NODE_FEEDBACK_BACKGROUND, element);
                    
                    if(backgroundE != null) {
                        // The default set is used only if parsing throws; see parseDrawableSet.
                        data.setFeedbackBackground(parseDrawableSet(backgroundE, defaultValue.getFeedbackBackground()));
                    }
                    
                    backgroundE = getElementByName(NODE_BACKGROUND, element);
                    if(backgroundE != null) {
                        data.setBackground(parseDrawableSet(backgroundE, defaultValue.getBackground()));
                    }
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed parseKeyData " + e.getMessage());
            data = defaultValue;
        }
        return data;
    }

    /**
     * Builds a map from Integer id to KeyStyle for each Key descendant of element. Each key starts
     * from the base style named by its parent attribute, or from createDefault when that attribute
     * is absent or unknown. That base is wrapped by createWithId and then overlaid by
     * parseKeyDataCustom. Returns null when there are no Key elements, and the caller then
     * substitutes an empty map.
     */
    private HashMap parseKeys(Element element, HashMap defaultStyles) {
        NodeList keyList;
        int length;
        HashMap keys;
        try {
            keyList = getNodeListByName(NODE_KEY, element);
            if(keyList == null || keyList.getLength() <= 0) {
                return null;
            }
            
            length = keyList.getLength();
            keys = new HashMap(length);
        }catch (Exception e) {
            return null;
        }
        // Each key has its own try, so one broken key is skipped without losing the others.
        for (int i = 0; i < length; i++) {
            try {
            Element key = (Element) keyList.item(i);
            if(key != null) {
                
                String parentKey = getStringAttribute(ATT_PARENT, key, null);
                KeyStyle parentData = null;
                if(!TextUtils.isEmpty(parentKey)) {
                    parentData = (KeyStyle) defaultStyles.get(parentKey);
                }
                if(parentData == null) {
                    parentData = KeyStyle.createDefault();
                }
                // Keeps only ids 2 through 98. idKey="5" is stored, while "1", "99" or a missing
                // idKey (read as -1) are dropped. A repeated id overwrites the earlier entry.
                int id = getIntAttribute(ATT_ID_KEY, key, -1);
                if(id >= 2 && id < 99) {
                    KeyStyle data = parseKeyDataCustom(key, KeyStyle.createWithId(id, parentData));
                    if(data != null) {
                        // id is autoboxed to Integer, so lookups in this map must use Integer
                        // keys.
                        keys.put(id, data);
                    }
                }
            }
            }catch (Exception e) {
            }
        }
        
        return keys;
    }

    /**
     * Requires a non-null defaultValue when element exists, since every fallback reads from it.
     * Without a Background child the background is set to null, and the default's background is
     * not carried over. A Background that lacks drawableC also ends as null.
     */
    private PopupResizeStyle parsePopupResize(Element element, PopupResizeStyle defaultValue) {
        PopupResizeStyle resize = defaultValue;
        try {
            if(element != null) {
                resize = new PopupResizeStyle();
                resize.width = getFloatAttribute(ATT_WIDTH, element, defaultValue.width);
                resize.height = getFloatAttribute(ATT_HEIGHT, element, defaultValue.height);
                resize.threshold = getFloatAttribute(ATT_THRESHOLD, element, defaultValue.threshold);
                resize.icRightLangClose = getFloatAttribute(ATT_IC_RIGHT_LANG_CLOSE, element, defaultValue.icRightLangClose);
                resize.icRightLangResize = getFloatAttribute(ATT_IC_RIGHT_LANG_RESIZE, element, defaultValue.icRightLangResize);
                resize.color = getColorAttribute(ATT_COLOR, element, defaultValue.color);
                
                Element background = getElementByName(NODE_BACKGROUND, element);
                if(background != null) {
                    resize.background = parseDrawableSet(background, defaultValue.background);
                }else {
                    resize.background = null;
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Failed parsePopupResize " + e.getMessage());
            resize = defaultValue;
        }
        return resize;
    }

    /**
     * Adds an entry for id 5 when none exists, derived from defaultStyle through createWithId. An
     * id already in the map is left untouched, and a null result from createWithId adds nothing.
     */
    private static void putMissingKeys(HashMap styles, KeyStyle defaultStyle) {
        try {
            final int[] defaultKeys = {5};
            if(defaultKeys != null && defaultKeys.length > 0) {
                for (int key : defaultKeys) {
                    if(!styles.containsKey(key)) {
                        KeyStyle data = KeyStyle.createWithId(key, defaultStyle);
                        if(data != null) {
                            styles.put(key, data);
                        }
                    }
                }
            }
        }catch (Exception e) {
        }
    }
    
    /**
     * Adds one String id to Integer value pair for each element with a non-empty id. A missing or
     * non-numeric value stores 0, and a repeated id keeps the last value. An error on one element
     * skips only that element.
     */
    private void parseIdValues(NodeList rNodeList, HashMap values) {
        if(rNodeList != null) {
            final int length = rNodeList.getLength();
            for (int i = 0; i < length; i++) {
                try {
                    Element nodeElement = (Element) rNodeList.item(i);
                    if(nodeElement != null) {
                        String id = getStringAttribute(ATT_ID, nodeElement, "");
                        int value = getIntAttribute(ATT_VALUE, nodeElement, 0);
                        
                        if(!TextUtils.isEmpty(id)) {
                            values.put(id, value);
                        }
                    }
                }catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Returns true only when at least one ColorStyle element exists. In that case the array is
     * cleared, filled by id, and every slot still 0 takes LanguageTables.defaultWordColors at the
     * same index. Because 0 marks an unset slot, a color that parses to 0, such as "#00000000", is
     * also replaced by the default. Ids outside 0 to length-1 are ignored.
     */
    private boolean parseWordColors(NodeList rNodeList, int[] wordColors) {
        try {
            if(rNodeList != null && rNodeList.getLength() > 0) {
                for (int i = 0; i < wordColors.length; i++) {
                    // Clearing first lets the final pass tell supplied slots from missing ones.
                    wordColors[i] = 0;
                }
                
                  final int length = rNodeList.getLength();
                  for (int i = 0; i < length; i++) {
                        Element nodeElement = (Element) rNodeList.item(i);
                        if (nodeElement != null) {
                            int id = getIntAttribute(ATT_ID, nodeElement, -1);
                            int color = getColorAttribute(ATT_COLOR, nodeElement, 0);
                            if (id >= 0 && id < wordColors.length) {
                                wordColors[id] = color;
                            }
                        }
                    }
                    
                    // Indexes the default table with the same i, so wordColors must be no longer
                    // than that table; the caller sizes it to match.
                    for (int i = 0; i < wordColors.length; i++) {
                        if (wordColors[i] == 0) {
                            wordColors[i] = LanguageTables.defaultWordColors[i];
                        }
                    }
                    
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed parseChoosedWordsColor " + e.getMessage());
            }
            return false;
        }
        
    /**
     * Fills appearance[id] from each TextAppearance element, with defaultAppearance[id] as that
     * element's fallback, then copies the default into every slot still null. Returns true for any
     * non-null list, even an empty one, in which case the result equals the defaults. Returns
     * false for a null list or when an exception interrupts the fill, for example when
     * defaultAppearance is shorter than appearance.
     */
    private boolean parseWordsAppearance(NodeList rList, TypefaceSpec[] appearance,
            TypefaceSpec[] defaultAppearance) {
        if (rList != null) {
            try {
                final int length = rList.getLength();
                for (int i = 0; i < length; i++) {
                    Element appearanceE = (Element) rList.item(i);
                    if (appearanceE != null) {
                        int id = getIntAttribute(ATT_ID, appearanceE, -1);
                        if (id >= 0 && id < appearance.length) {
                            appearance[id] = parseTextAppearance(appearanceE, defaultAppearance[id]);
                        }
                    }
                }
                
                for (int i = 0; i < appearance.length; i++) {
                    if (appearance[i] == null) {
                        appearance[i] = defaultAppearance[i];
                    }
                }
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Failed parseWordsAppearance " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Reads only root attributes. name and description default to the empty string, and the third
     * ThemeItem argument is always empty. Returns null if parsing fails, and the stream is closed
     * either way.
     */
    public final ThemeItem parseInfo(InputStream in) {
        ThemeItem info = null;
        final String TAG_ID = "id";
        final String TAG_NAME = "name";
        final String TAG_DESCRIPTION = "description";
        try {
            DocumentBuilderFactory dbFactory = newSecureFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(in);
            doc.getDocumentElement().normalize();

            Element rNode = doc.getDocumentElement();
            
            getIntAttribute(TAG_ID, rNode, 0);
            String name = getStringAttribute(TAG_NAME, rNode, "");
            String description = getStringAttribute(TAG_DESCRIPTION, rNode, "");
            info = new ThemeItem(name, description, "");
        } catch (Exception e) {
            Log.e(TAG, "Failed parseInfo " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, "Failed parseInfo close stream " + e.getMessage());
                }
            }
        }
        return info;
    }

    /**
     * Separates failure from absence. A parse error returns null, while a document without
     * ExtraAttributes or without AttributeInt entries returns an empty map, because the null
     * element and the null list pass through getNodeListByName and parseIdValues untouched. For
     * example, <AttributeInt id="gap" value="4"/> maps "gap" to 4.
     */
    public final HashMap parseExtraAttributes(InputStream in) {
        HashMap values = new HashMap(10);
        try {
            DocumentBuilderFactory dbFactory = newSecureFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(in);
            doc.getDocumentElement().normalize();

            Element rNode = doc.getDocumentElement();
            
            Element customValuesE = getElementByName("ExtraAttributes", rNode);
            NodeList rNodeList = getNodeListByName(CUSTOM_VALUE_NODE, customValuesE);
            parseIdValues(rNodeList, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed parseInfo " + e.getMessage());
            // The finally block still closes the stream before this null is returned.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, "Failed parseInfo close stream " + e.getMessage());
                }
            }
        }
        return values;
    }

    /**
     * Order matters here. Defaults come from Theme.createDefault(false), then the DOM is parsed,
     * keyboard layers are read, and then the five key styles are parsed. Emoticon inherits from
     * the parsed symbol style and option from the parsed button style, so both must come after
     * their bases, and custom keys inherit from all five. Any exception escaping to the outer
     * catch returns Theme.createDefault(true) instead.
     */
    public final Theme parseKeyboardTheme(InputStream in) {
        try {
            ThemeStyle style = ThemeStyle.createDefault();
            // Starts empty; fields not set in the topbar branches keep BannerStyle's own initial
            // values, not those of defaultColors.
            BannerStyle colors = new BannerStyle();

            // Sized to the default table, so parseWordColors can index both arrays with the same
            // id.
            int[] choosedWordsColor = new int[LanguageTables.defaultWordColors.length];
            // Ten slots, so parseWordsAppearance accepts ids 0 to 9 here.
            TypefaceSpec[] suggestionStyles = new TypefaceSpec[10];

            Theme defaultTheme = Theme.createDefault(false);
            ThemeStyle defaultThemeStyle = defaultTheme.getStyle();
            BannerStyle defaultColors = defaultTheme.getBannerStyle();
            LineStyle slideLetterPaint = defaultTheme.getSlideLetterPaint();
            LineStyle slideGrafitiPaint = defaultTheme.getSlideGraffitiPaint();
            LineStyle separatorLine = defaultColors.separatorLine;
            TextStyle bannerTextStyle = defaultColors.textStyle;
            PopupResizeStyle popupResize = defaultTheme.getPopupResizeStyle();

            DocumentBuilderFactory dbFactory = newSecureFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(in);
            doc.getDocumentElement().normalize();

            Element rNode = doc.getDocumentElement();

            int themeId = getIntAttribute(ATT_ID, rNode, defaultTheme.getThemeId());
            String name = getStringAttribute("name", rNode, defaultTheme.getName());

            Element keyboard = getElementByName("Keyboard", rNode);
            Element keyLetter = getElementByName("KeyLetter", rNode);
            Element keyButton = getElementByName("KeyButton", rNode);
            Element keySymbol = getElementByName("KeySymbol", rNode);
            Element keyEmoticon = getElementByName("KeyEmoticon", rNode);
            Element keyOption = getElementByName("KeyOption", rNode);
            Element customkeys = getElementByName("CustomKeys", rNode);
            Element paintSlideLetter = getElementByName("PaintSlideLetters", rNode);
            Element paintSlideGraffiti = getElementByName("PaintSlideGraffiti", rNode);
            Element popupResizeE = getElementByName("PopupResize", rNode);

            
            // Topbar children are looked up even when topbar is null; the getters then return
            // null, so the later branches see no elements.
            Element topbar = getElementByName("Topbar", rNode);

            Element separatorLineE = getElementByName("PaintSeparatorChoices", topbar);
            Element dividerLineE = getElementByName("PaintDividerScroll", topbar);
            Element bannerTextStyleE = getElementByName("BannerTextStyle", topbar);
            Element suggestionsE = getElementByName("BannerSuggestions", topbar);

            // Both lists are null when BannerSuggestions is absent.
            NodeList wordColorsList = getNodeListByName(NODE_COLOR_STYLE, suggestionsE);
            NodeList wordsAppearanceList = getNodeListByName(NODE_WORDS_APPEARANCE, suggestionsE);

            if (keyboard != null) { 
                try {
                    // The transparency attribute is stored into style.scale.
                    style.scale = getFloatAttribute("transparency", keyboard, defaultThemeStyle.scale);

                    Element mainLayoutE = getElementByName("MainLayout", keyboard);
                    Element symbolLayoutE = getElementByName("SymbolLayout", keyboard);
                    Element grafittiLayoutE = getElementByName("GraffitiLayout", keyboard);

                    // A layout element with no usable drawables yields null for its layer.
                    style.mainLayer = parseBackgrounds(mainLayoutE);
                    style.altLayer = parseBackgrounds(symbolLayoutE);
                    style.extraLayer = parseBackgrounds(grafittiLayoutE);
                } catch (Exception e) {
                }
            }
            // parseKeyData returns the default object itself when the element is missing, so
            // letter may be the same instance held by defaultTheme.
            KeyStyle letter = parseKeyData(keyLetter, defaultTheme.getKeyLetter(), false);
            KeyStyle button = parseKeyData(keyButton, defaultTheme.getKeyButton(), true);
            KeyStyle symbol = parseKeyData(keySymbol, defaultTheme.getKeySymbol(), false);
            // Inherits from the styles just parsed, not from the default theme, so a theme's
            // KeySymbol settings carry into emoticon keys unless KeyEmoticon overrides them.
            KeyStyle emoticon = parseKeyData(keyEmoticon, symbol, false);
            KeyStyle option = parseKeyData(keyOption, button, true);

           HashMap styles =  null;
            if (customkeys != null) {
                // These names are the values a Key's parent attribute may use; any other value
                // falls back to KeyStyle.createDefault().
                HashMap defaultStyles = new HashMap(5);
                defaultStyles.put("KeyLetter", letter);
                defaultStyles.put("KeySymbol", symbol);
                defaultStyles.put("KeyButton", button);
                defaultStyles.put("KeyOption", option);
                defaultStyles.put("KeyEmoticon", emoticon);
                styles = parseKeys(customkeys, defaultStyles);
            }
            if(styles == null) {
                styles = new HashMap(5);
            }
            
            // Runs whether or not CustomKeys existed, so styles gets an id 5 entry unless one is
            // already present or createWithId yields null.
            putMissingKeys(styles, button);

            if (paintSlideLetter != null) {
                int color = getColorAttribute(ATT_COLOR, paintSlideLetter, slideLetterPaint.getColor());
                float width = getFloatAttribute(ATT_STROKE_WIDTH, paintSlideLetter, slideLetterPaint.getStrokeWidth());
                // Only color and strokeWidth can be themed; missing ones keep the default paint's
                // values.
                slideLetterPaint = new LineStyle(width, color, -1.0F);
            }
            if (paintSlideGraffiti != null) {
                int color =
                        getColorAttribute(ATT_COLOR, paintSlideGraffiti, slideGrafitiPaint.getColor());
                float width = getFloatAttribute(ATT_STROKE_WIDTH, paintSlideGraffiti,
                        slideGrafitiPaint.getStrokeWidth());
                slideGrafitiPaint = new LineStyle(width, color, -1.0F);
            }

            // Called unconditionally; a null popupResizeE returns the default unchanged.
            popupResize = parsePopupResize(popupResizeE, popupResize);
            if(topbar != null) {
                if(separatorLineE != null) {
                    int color = getColorAttribute(ATT_COLOR, separatorLineE, separatorLine.getColor());
                    float width = getFloatAttribute(ATT_STROKE_WIDTH, separatorLineE, 
                            separatorLine.getStrokeWidth());
                    // Here the drawable defaults to the empty string, while the divider below
                    // defaults to this separator image.
                    String drawableName = getStringAttribute(ATT_DRAWABLE, separatorLineE, "");
                    separatorLine = new LineStyle(width, color, -1.0F);
                    colors.separatorImage = drawableName;
                    colors.separatorLine = separatorLine;
                }else {
                    colors.separatorLine = separatorLine;
                }
    
                if(dividerLineE != null) {
                    // The divider inherits from the separator just resolved: with
                    // <PaintDividerScroll strokeWidth="2"/>, the color and image come from the
                    // separator and only the width changes.
                    LineStyle defLine = colors.separatorLine;
                    int color = getColorAttribute(ATT_COLOR, dividerLineE, defLine.getColor());
                    float width = getFloatAttribute(ATT_STROKE_WIDTH, dividerLineE, 
                            defLine.getStrokeWidth());
                    String drawableName = getStringAttribute(ATT_DRAWABLE, dividerLineE, 
                            colors.separatorImage);
                    LineStyle drawableStyle = new LineStyle(width, color, -1.0F);
                    colors.sideSeparatorImage = drawableName;
                    colors.sideSeparatorLine = drawableStyle;
                }else {
                    // With no divider element, the separator's image and line are reused.
                    colors.sideSeparatorImage = colors.separatorImage;
                    colors.sideSeparatorLine = colors.separatorLine;
                }
                
                if(bannerTextStyleE != null) {
                    // parseTextStyle needs a non-null default, which bannerTextStyle supplies from
                    // defaultColors.
                    colors.textStyle = parseTextStyle(bannerTextStyleE, bannerTextStyle);
                }else {
                    colors.textStyle = bannerTextStyle;
                }

                if(suggestionsE != null) {
                    // A failure while reading these sizes keeps the fields already set and still
                    // goes on to the word colors and appearances.
                    try {
                    colors.size = getFloatAttribute(ATT_SIZE, suggestionsE, defaultColors.size);
                    colors.paddingRight = getFloatAttribute(ATT_PADDING_RIGHT, suggestionsE, defaultColors.paddingRight);
                    colors.paddingLeft = getFloatAttribute(ATT_PADDING_LEFT, suggestionsE, defaultColors.paddingLeft);
                    colors.paddingBottom = getFloatAttribute(ATT_PADDING_BOTTOM, suggestionsE, defaultColors.paddingBottom);
                    colors.paddingTop = getFloatAttribute(ATT_PADDING_TOP, suggestionsE, defaultColors.paddingTop);
                    colors.paddingStateDelete = getFloatAttribute(ATT_PADDING_STATE_DELETE, suggestionsE, defaultColors.paddingStateDelete);
                    colors.paddingStateAdd = getFloatAttribute(ATT_PADDING_STATE_ADD, suggestionsE, defaultColors.paddingStateAdd);
                    colors.suggestionGap = getFloatAttribute(ATT_SUGGESTION_GAP, suggestionsE, defaultColors.suggestionGap);
                    colors.minWidthSuggestion = getFloatAttribute(ATT_MINWIDTH_SUGGESTION, suggestionsE, defaultColors.minWidthSuggestion);
                    colors.showSeparator = getBooleanAttribute("enableSeparatorChoice", 
                            suggestionsE, defaultColors.showSeparator);
                    colors.showSideSeparator = getBooleanAttribute("enableDividerScroll", 
                            suggestionsE, defaultColors.showSideSeparator);
                    }catch (Exception e) {
                        Log.e(TAG, "Failed parseBannerSuggestions " + e.getMessage());
                    }

                    // On false the theme shares the LanguageTables array object itself, not a
                    // copy.
                    if(parseWordColors(wordColorsList, choosedWordsColor) == false) {
                        choosedWordsColor = LanguageTables.defaultWordColors;
                    }
                    // With BannerSuggestions present, this list is a NodeList rather than null, so
                    // presets replace the result only when the fill threw. With no TextAppearance
                    // children, the default theme's suggestion styles are used.
                    if(parseWordsAppearance(wordsAppearanceList, suggestionStyles,
                            defaultTheme.getSuggestionStyles()) == false) {
                        suggestionStyles = TypefaceSpec.getPresets();
                    }
                    
                }else {
                    choosedWordsColor = LanguageTables.defaultWordColors;
                    suggestionStyles = TypefaceSpec.getPresets();
                }
            }else {
                // Without a Topbar, banner sizes and paddings stay at BannerStyle's initial
                // values, and both separators share the default separator line.
                colors.separatorLine = separatorLine;
                colors.sideSeparatorLine = separatorLine;
                colors.textStyle = bannerTextStyle;
                choosedWordsColor = LanguageTables.defaultWordColors;
                suggestionStyles = TypefaceSpec.getPresets();
            }
            // The custom key map is applied through setStyleOverrides after construction rather
            // than through the constructor.
            Theme theme = new Theme(themeId, name, style, letter, button, symbol, emoticon, option,
                    colors, choosedWordsColor, suggestionStyles, slideLetterPaint, slideGrafitiPaint, popupResize);
                theme.setStyleOverrides(styles);
                return theme;
        } catch (Exception e) {
            Log.e(TAG, "Failed parse " + e.getMessage());
            // Fallback for any parse failure; the finally block still closes the stream.
            return Theme.createDefault(true);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, "Failed parse close stream " + e.getMessage());
                }
            }
        }
        
    }
}
