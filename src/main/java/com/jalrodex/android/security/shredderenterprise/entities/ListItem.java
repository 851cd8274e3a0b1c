package com.jalrodex.android.security.shredderenterprise.entities;

/**
 * Empty base class extended by both BucketEntity and FileEntities.
 */
public class ListItem {

}
