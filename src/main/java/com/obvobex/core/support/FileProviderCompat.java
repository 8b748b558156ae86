package com.obvobex.core.support;

import android.support.v4.content.FileProvider;

/**
 * Common base of the app's file providers. The manifest needs a distinct class for each provider
 * authority, so each module declares its own subclass of this one.
 */
public class FileProviderCompat extends FileProvider {
}
