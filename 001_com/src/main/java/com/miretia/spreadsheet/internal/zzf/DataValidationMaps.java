/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.miretia.spreadsheet.internal.zzf;

class DataValidationMaps {
}
