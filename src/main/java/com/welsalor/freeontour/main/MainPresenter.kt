package com.welsalor.freeontour.main

/**
 * Request code that onPermissionResult receives back to recognise the location permission reply.
 */
private const val LOCATION_REQUEST_CODE = 10
