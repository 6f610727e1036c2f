/*
 * Holds two fixed arrays of attribute ids as static constants with no behaviour: tintAttrs with
 * seven entries and themeAttrs with ten.
 */
package unnamed;

public abstract class ThemeAttrIds {
    public static final int[] tintAttrs = {
            2130903198, 2130903199, 2130903200, 2130903201, 2130903202, 2130903203, 2130903204
    };

    public static final int[] themeAttrs = {
            16844082, 16844083, 16844095, 16844143, 16844144,
            2130903196, 2130903205, 2130903206, 2130903207, 2130903404
    };
}
