package com.solrotra.sdk.oversea.na.core;

import androidx.core.content.FileProvider;

/**
 * Shares the SDK's files as content:// uris; declared in the manifest with authority
 * <package>.fileprovider.
 */
public class RSFileProvider extends FileProvider {
}
