/*
 * Names the SharedPreferences file and the keys stored in it, so each screen reads and writes the
 * same entries. RybList opens PREF_NAME in MODE_PRIVATE.
 */
package com.lorvario.rythubazar;

public class RybConstants {
    public static final String PREF_NAME = "rythubazarSettings";
    public static final String KEY_APPHOME = "Apphome";
    public static final String KEY_VersionCode = "appVersionCode";
    /**
     * Alarm settings keys share the pr_alaram_ prefix: one per weekday, then the alarm date,
     * registration, price-up and price-down options, the notification limit, and the chosen
     * vegetables as names and as codes.
     */
    public static final String KEY_AlARAM_SUNDAY = "pr_alaram_sunday";
    public static final String KEY_AlARAM_MONDAY = "pr_alaram_monday";
    public static final String KEY_AlARAM_TUESDAY = "pr_alaram_tuesday";
    public static final String KEY_AlARAM_WEDNESDAY = "pr_alaram_wednesday";
    public static final String KEY_AlARAM_THURSDAY = "pr_alaram_thursday";
    public static final String KEY_AlARAM_FRIDAY = "pr_alaram_friday";
    public static final String KEY_AlARAM_SATDAY = "pr_alaram_satday";
    public static final String KEY_AlARAM_Alarmdate = "pr_alaram_alarmdate";
    public static final String KEY_AlARAM_Alarmregisterd = "pr_alaram_alarmregisterd";
    public static final String KEY_AlARAM_PRICEUP = "pr_alaram_priceup";
    public static final String KEY_AlARAM_PRICEDOWN = "pr_alaram_pricedown";
    public static final String KEY_AlARAM_Maxnotifications = "pr_alaram_maxnotifications";
    public static final String KEY_AlARAM_VEGLIST = "pr_alaram_veglist";
    public static final String KEY_AlARAM_VEGCodes = "pr_alaram_vegCodes";
    public static final String KEY_INSTALL_DATE = "rta_install_date";
    public static final String KEY_ABOUTUS = "aboutus";
}
