package com.lge.wman.api.r1;

import android.content.Context;

/**
 * Each overload is chosen at compile time by the static type of defValue, and that type decides
 * which kind of value is read. A literal 5 selects the int version and 5L the long one. A literal
 * such as 1.5 is a double and matches no overload, so write 1.5f. A null default can only match
 * the String overload. Local and peer getters take the same name but read from different bundles,
 * so the same name can give different values.
 */
public interface WatchProperties {

	/**
	 * Get integer value from local Bundle.
	 *
	 * @param context
	 *            Context
	 * @param name
	 *             Property name
	 * @param defValue
	 *            Integer property default value
	 * @return value Integer property value
	 */
	public int getLocalProperty(Context context, String name, int defValue);

	/**
	 * Get float value from local Bundle.
	 *
	 * @param context
	 *            Context
	 * @param name
	 *                Property name
	 * @param defValue
	 *            Float property default value
	 * @return value Float property value
	 */
	public float getLocalProperty(Context context, String name, float defValue);

	/**
	 * Get string value from local Bundle.
	 *
	 * @param context
	 *            Context
	 * @param name
	 *                Property name
	 * @param defValue
	 *                String property default value
	 * @return value String property value
	 */
	public String getLocalProperty(Context context, String name, String defValue);

	/**
	 * Get long value from local Bundle.
	 *
	 * @param context
	 *            Context
	 * @param name
	 *                Property name
	 * @param defValue
	 *                Long property default value
	 * @return value Long property value
	 */
	public long getLocalProperty(Context context, String name, long defValue);

	/**
	 * Get integer value from peer Bundle.
	 *
	 * @param context
	 *            Context
	 * @param name
	 *                Property name
	 * @param defValue
	 *                Integer property default value
	 * @return value Integer property value
	 */
	public int getPeerProperty(Context context, String name, int defValue);

	/**
	 * Get float value from peer Bundle.
	 *
	 * @param context
	 *            Context
	 * @param name
	 *                Property name
	 * @param defValue
	 *                Float property default value
	 * @return value Float property value
	 */
	public float getPeerProperty(Context context, String name, float defValue);

	/**
	 * Get string value from peer Bundle.
	 *
	 * @param context
	 *            Context
	 * @param name
	 *                Property name
	 * @param defValue
	 *                String property default value
	 * @return value String property value
	 */
	public String getPeerProperty(Context context, String name, String defValue);

	/**
	 * Get long value from peer Bundle.
	 *
	 * @param context
	 *            Context
	 * @param name
	 *                Property name
	 * @param defValue
	 *                Long property default value
	 * @return value Long property value
	 */
	public long getPeerProperty(Context context, String name, long defValue);

}
