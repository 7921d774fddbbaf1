/*
 * Declares an empty package-private class that has no members or behavior.
 */
package com.miretia.spreadsheet.internal.zzf;

class AlignmentMaps {
}
