/*
 * Abstract base for shredding algorithms; subclasses provide a name, a description and a pattern
 * list, and must implement Parcelable.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcelable;

import java.util.List;

public abstract class ShredAlgorithm implements Parcelable {
    public abstract List<int[]> getPatterns();

    public abstract String getDiscription();

    public abstract String getName();

    public abstract int getPatternsCount();
}
