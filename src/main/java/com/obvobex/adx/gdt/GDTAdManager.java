/*
 * Declares an empty subclass of FileProviderCompat with no members of its own.
 */
package com.obvobex.adx.gdt;

import com.obvobex.core.support.FileProviderCompat;

public class GDTAdManager extends FileProviderCompat {
}
