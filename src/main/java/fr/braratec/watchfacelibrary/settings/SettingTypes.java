/*
 * Holds ValueType, the tag each SettingKey carries to say how its stored value and its default
 * should be read.
 */
package fr.braratec.watchfacelibrary.settings;

public class SettingTypes
{
    // -------------------------------------------------------------------------------------------------

    public enum ValueType
    {
        INNER,
        COLOR,
        DIMEN,
        BOOLEAN,
        DATE_FORMAT,
        APPLICATION,
        APPLICATIONS
    }

    // -------------------------------------------------------------------------------------------------
}
