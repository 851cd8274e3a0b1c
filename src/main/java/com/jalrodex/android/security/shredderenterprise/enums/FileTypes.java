package com.jalrodex.android.security.shredderenterprise.enums;

/**
 * File categories. Combined constants cover several categories at once, as their comments say.
 */
public enum FileTypes {
	FILE_TYPE_IMAGES,		// images only
	FILE_TYPE_VIDEOS,		// videos only
	FILE_TYPE_AUDIO,		// audios only
	FILE_TYPE_IMAGE_VIDEOS,	// images and videos
	FILE_TYPE_AUDIO_VIDEOS,	// audios and videos
	FILE_TYPE_DOCUMENTS,	// documents
    FILE_TYPE_OTHER,		// other files
    FILE_TYPE_ALL_MEDIA,	// all media files
    FILE_TYPE_ALL,			// all files
    FILE_TYPE_FOLDER,		// folders
    FILE_TYPE_UNKNOWN		// when file type is unknown
}
