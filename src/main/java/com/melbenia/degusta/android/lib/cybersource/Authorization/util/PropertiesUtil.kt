/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.melbenia.degusta.android.lib.cybersource.Authorization.util

class PropertiesUtil {
    }
