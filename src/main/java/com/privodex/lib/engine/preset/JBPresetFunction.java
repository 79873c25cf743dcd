/*
 * Describes one adjustable image parameter of a preset: a type string from FunctionType, a current
 * value with its range and default, and names looked up in three shared static maps.
 * setFunctionType is the central step. It picks the range and defaults for the type, capitalises
 * the display name and reads the thumb and localizable names, so those maps must be installed
 * before it runs to have any effect. copy rebuilds a function through setFunctionType and then
 * restores its value, code and extra values. Type strings are compared with case-sensitive equals
 * throughout this class.
 */
package com.privodex.lib.engine.preset;

import com.privodex.lib.others.additional.JBStringFloatFormat;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("unused")
public class JBPresetFunction {

    private static final String TAG = JBPresetFunction.class.getSimpleName();

    // MARK: - Available Types

    public enum FormatType {
        DEFAULT, // 일반 값 형태
        HUNDRED_NORMAL, // 노출값처럼 +64 같은 경우
        HUNDRED_PERCENT,
        DEGREE;
    }

    public enum FunctionType {
        FILTER,
        OPACITY,
        OPACITY2,
        EXPOSURE,
        SKIN_TONE,
        CONTRAST,
        FADE,
        COLOR_TEMPERATURE,
        VIBRANCE,
        VIGNETTING,
        FILM_GRAIN,
        TEXTURE,
        LIGHT_LEAK,
        TTV,
        TILT_SHIFT,
        SMOOTHING,
        STRENGTH,

        CLARITY,
        CLARITY2,

        OVERLAY,
        SHADOW,
        HUE;


        /**
         * Gives the key under which a type appears in preset data and in the static name maps.
         * Some keys contain spaces, so SKIN_TONE maps to "skin tone" and COLOR_TEMPERATURE to
         * "color temp".
         */
        public final String asString() {
            switch (this) {
                case FILTER:
                    return "filter";
                case OPACITY:
                    return "opacity";
                case OPACITY2:
                    return "opacity2";
                case EXPOSURE:
                    return "exposure";
                case SKIN_TONE:
                    return "skin tone";
                case CONTRAST:
                    return "contrast";
                case FADE:
                    return "fade";
                case COLOR_TEMPERATURE:
                    return "color temp";
                case VIBRANCE:
                    return "vibrance";
                case VIGNETTING:
                    return "vignetting";
                case FILM_GRAIN:
                    return "film grain";
                case TEXTURE:
                    return "texture";
                case LIGHT_LEAK:
                    return "light leak";
                case TTV:
                    return "ttv";
                case TILT_SHIFT:
                    return "tilt shift";
                case SMOOTHING:
                    return "smoothing";
                case STRENGTH:
                    return "strength";
                case CLARITY:
                    return "clarity";
                case CLARITY2:
                    return "clarity2";
                case OVERLAY:
                    return "overlay";
                case SHADOW:
                    return "shadow";
                case HUE:
                    return "hue";
                default:
                    break;
            }
            return null;
        }
    }

    // MARK: - Members

    public static HashMap<String, String> sliderThumbNames;
    /**
     * These static maps are keyed by asString type keys and shared by every instance.
     * setFunctionType copies the entry for its type into the instance, so replacing a map later
     * does not update functions that were already typed.
     */
    public static HashMap<String, String> buttonThumbNames;
    public static HashMap<String, String> localizableNames;

    /**
     * Display name: the type key with its first character upper-cased by setFunctionType, e.g.
     * "skin tone" becomes "Skin tone".
     */
    public String name;
    public String buttonThumbName;
    public String sliderThumbName;
    public String localizableName;

    /**
     * Position of this function in its theme's function list, set by JBPresetTheme while building
     * and carried over by copy.
     */
    public int functionCode;
    public String functionType;

    /**
     * Bounds picked per type by setFunctionType, e.g. -0.5 to 0.5 for contrast and 0 to 3.6 for
     * hue.
     */
    public float minimumValue, maximumValue;
    /**
     * defaultValue is what resetValue restores and can be overridden by a theme's function_default
     * entry. initValue always holds the per-type start value and is not affected by that override.
     */
    public float defaultValue, initValue;

    /**
     * Extra per-function values keyed by name; resetValue and release empty the map.
     */
    public HashMap<String, Object> valueDict;

    /**
     * Current setting. It starts at 1 from init and is replaced by the per-type start value
     * whenever setFunctionType runs.
     */
    public float value;

    public boolean skip;

    // MARK: - Init

    public JBPresetFunction() {
        // init gives value 1 and an empty valueDict, so a function that has no type yet still has
        // a map ready.
        init();
    }

    // MARK: - Static Init

    public static JBPresetFunction getFunctionWithType(String type) {
        // Only the type string and value are set. setFunctionType is not called, so name, thumb
        // names and the range fields (all 0) stay unset until it is.
        JBPresetFunction function = new JBPresetFunction();
        function.value = 1;
        function.functionType = type;
        return function;
    }

    /**
     * Translates this class's FormatType one-for-one into JBStringFloatFormat.Type and lets that
     * class build the text. A null formatType matches no branch and yields null.
     */
    public static String getStringForAdditionalFormat(float value, FormatType formatType) {
        JBStringFloatFormat.Type formatTypeWrapper;

        if (formatType == FormatType.DEFAULT) {
            formatTypeWrapper = JBStringFloatFormat.Type.DEFAULT;
        } else if (formatType == FormatType.HUNDRED_NORMAL) {
            formatTypeWrapper = JBStringFloatFormat.Type.HUNDRED_NORMAL;
        } else if (formatType == FormatType.HUNDRED_PERCENT) {
            formatTypeWrapper = JBStringFloatFormat.Type.HUNDRED_PERCENT;
        } else if (formatType == FormatType.DEGREE) {
            formatTypeWrapper = JBStringFloatFormat.Type.DEGREE;
        } else {
            return null;
        }

        return JBStringFloatFormat.getStringForAdditionalFormat(value, formatTypeWrapper);
    }

    /**
     * Exposure values use the hundred-normal form and every other type uses the default form.
     * functionType must be set, because equals is called on it.
     */
    private String getValueStringWithHundredFormat() {
        if (functionType.equals(FunctionType.EXPOSURE.asString())) {
            return getStringForAdditionalFormat(value, FormatType.HUNDRED_NORMAL);
        }
        return getStringForAdditionalFormat(value, FormatType.DEFAULT);
    }

    // MARK: - Getter & Setter

    public static void setPresetFunctionSliderThumbNames(HashMap<String, String> functionSliderThumbNames) {
        // The previously installed map is emptied in place before being replaced, so other code
        // still holding that map object sees it empty. The same applies to the two setters below.
        if (sliderThumbNames != null)
            sliderThumbNames.clear();
        sliderThumbNames = functionSliderThumbNames;
    }

    public static void setPresetFunctionButtonThumbNames(HashMap<String, String> functionButtonThumbNames) {
        if (buttonThumbNames != null)
            buttonThumbNames.clear();
        buttonThumbNames = functionButtonThumbNames;
    }

    public static void setPresetFunctionLocalizableNames(HashMap<String, String> functionLocalizableNames) {
        if (localizableNames != null)
            localizableNames.clear();
        localizableNames = functionLocalizableNames;
    }

    // MARK: - Copy

    public JBPresetFunction copy() {
        // The copy is built through setFunctionType, so its range, name and thumb names come fresh
        // from the type and the current static maps rather than from this object.
        JBPresetFunction function = new JBPresetFunction();
        function.initWithFunction(this);
        return function;
    }

    /**
     * Folds the secondary variants onto their main type, so "opacity2" gives "opacity" and
     * "clarity2" gives "clarity". Any other type, including "light leak" and "texture", is
     * returned unchanged.
     */
    public String getOptimizedFunctionType() {

        String optimizedFunctionType = functionType;

        if (functionType.equals(FunctionType.OPACITY2.asString())) {
            optimizedFunctionType = FunctionType.OPACITY.asString();
        } else if (functionType.equals(FunctionType.CLARITY2.asString())) {
            optimizedFunctionType = FunctionType.CLARITY.asString();
        }

        return optimizedFunctionType;
    }

    /**
     * Treats types as alike when they are equal or when both fall in one of three pairs:
     * opacity/opacity2, clarity/clarity2 and light leak/texture. For example, a "texture" function
     * is similar to "light leak" but not to "clarity".
     */
    public boolean isSimilar(String type) {
        if (functionType.equals(type)) {
            return true;
        } else if (((functionType.equals(FunctionType.OPACITY.asString()) || functionType.equals(FunctionType.OPACITY2.asString()))
                && (type.equals(FunctionType.OPACITY.asString()) || type.equals(FunctionType.OPACITY2.asString())))
                || ((functionType.equals(FunctionType.CLARITY.asString()) || functionType.equals(FunctionType.CLARITY2.asString()))
                && (type.equals(FunctionType.CLARITY.asString()) || type.equals(FunctionType.CLARITY2.asString())))
                || ((functionType.equals(FunctionType.LIGHT_LEAK.asString()) || functionType.equals(FunctionType.TEXTURE.asString()))
                && (type.equals(FunctionType.LIGHT_LEAK.asString()) || type.equals(FunctionType.TEXTURE.asString())))) {
            return true;
        }

        return false;
    }

    // MARK: - Init & Release

    private void init() {
        value = 1;
        valueDict = new HashMap<String, Object>();
    }

    /**
     * The type and defaultValue pass through setFunctionType, with defaultValue sent as text in %f
     * form. That form keeps six decimals, so 0.5 travels as "0.500000" and parses back to 0.5,
     * while digits beyond the sixth are rounded away.
     */
    private void initWithFunction(JBPresetFunction function) {
        // Locale.US keeps '.' as the decimal separator so Float.valueOf can parse it back
        setFunctionType(function.functionType, String.format(Locale.US, "%1$f", function.defaultValue));
        functionCode = function.functionCode;
        // value is copied only after setFunctionType, because that call resets value to the type's
        // start value.
        value = function.value;
        // The new map has the same entries, so adding or removing keys in either map does not
        // affect the other, but the stored value objects are shared.
        valueDict = new HashMap<>(function.valueDict);
    }

    /**
     * After release functionType is null, so methods that call equals on it must not be used until
     * setFunctionType runs again.
     */
    public void release() {
        functionType = null;
        name = null;
        this.sliderThumbName = null;
        this.buttonThumbName = null;
        this.localizableName = null;
        valueDict.clear();
    }

    /**
     * Restores value to defaultValue, which differs from initValue when a theme supplied
     * function_default, and discards the extra values.
     */
    public void resetValue() {
        value = defaultValue;
        valueDict.clear();
    }

    public void setFunctionType(String type) {
        setFunctionType(type, null);
    }

    public void setFunctionType(String type, String defValue) {

        if (functionType != null) {
            functionType = null;
        }

        if (type != null) {
            functionType = type;
        }

        // type must be non-null and non-empty, because its first character is read to build the
        // display name.
        StringBuilder typeBuilder = new StringBuilder(type);
        typeBuilder.setCharAt(0, Character.toUpperCase(type.charAt(0)));
        name = typeBuilder.toString();

        // Range groups: the listed mix-style types run from 0 to 1 and start at 1. Contrast runs
        // from -0.5 to 0.5 and hue from 0 to 3.6. Every other type, such as exposure, runs from -1
        // to 1. All types outside the first group start at 0.
        if (type.equals(FunctionType.OPACITY.asString())
                || type.equals(FunctionType.OPACITY2.asString())
                || type.equals(FunctionType.FADE.asString())
                || type.equals(FunctionType.VIGNETTING.asString())
                || type.equals(FunctionType.FILM_GRAIN.asString())
                || type.equals(FunctionType.TEXTURE.asString())
                || type.equals(FunctionType.LIGHT_LEAK.asString())
                || type.equals(FunctionType.TTV.asString())
                || type.equals(FunctionType.TILT_SHIFT.asString())
                || type.equals(FunctionType.SMOOTHING.asString())
                || type.equals(FunctionType.STRENGTH.asString())
                || type.equals(FunctionType.CLARITY.asString())
                || type.equals(FunctionType.CLARITY2.asString())
                || type.equals(FunctionType.OVERLAY.asString())) {
            minimumValue = 0;
            maximumValue = 1.0f;
            defaultValue = 1;
            initValue = 1;
            value = 1;
        } else if (type.equals(FunctionType.CONTRAST.asString())) {
            minimumValue = -0.5f;
            maximumValue = 0.5f;
            defaultValue = 0;
            initValue = 0;
            value = 0;
        } else if (type.equals(FunctionType.HUE.asString())) {
            minimumValue = 0;
            maximumValue = 3.6f;
            defaultValue = 0;
            initValue = 0;
            value = 0;
        } else {
            minimumValue = -1.0f;
            maximumValue = 1.0f;
            defaultValue = 0;
            initValue = 0;
            value = 0;
        }


        // A supplied default overrides only defaultValue, while value and initValue keep the
        // per-type start. For example, "opacity" with "0.7" gives value 1 and defaultValue 0.7, so
        // a later resetValue moves value to 0.7. Text that isn't a float makes Float.valueOf throw
        // NumberFormatException.
        if (defValue != null) {
            defaultValue = Float.valueOf(defValue);
        }

        // Names are read from whichever maps are installed now. A map that lacks the type key sets
        // the field to null.
        if (sliderThumbNames != null && type != null)
            sliderThumbName = sliderThumbNames.get(type);

        if (buttonThumbNames != null && type != null)
            buttonThumbName = buttonThumbNames.get(type);

        if (localizableNames != null && type != null)
            localizableName = localizableNames.get(type);
    }


}
