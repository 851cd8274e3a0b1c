package com.jalrodex.android.security.shredderenterprise.enums;

/**
 * Which storage volumes an operation covers: both, removable only, or internal only.
 */
public enum StorageSource {
	ALL_STORAGE,					// Internal storage + external storages
	EXTERNAL_STORAGE_ONLY,				// Only removable SD storage (external)
	INTERNAL_STORAGE_ONLY				// Only non-removable SD storage (internal)
}
