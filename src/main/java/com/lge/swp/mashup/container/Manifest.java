/*
 * Holds the permission name string for service requests.
 */
package com.lge.swp.mashup.container;

public final class Manifest {
	public static final class permission {
      public static final String SERVICE_REQUEST = "com.lge.swp.mashup.permission.SERVICE_REQUEST";
	}};
