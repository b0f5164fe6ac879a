/*
 * GENERAL is the only group this enum defines.
 */
package fr.braratec.dotswatchface.adapter;

/**
 * The groups of watch settings; each one is a column of the settings pager.
 */
public enum SettingsGroup {

    GENERAL
}
