/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.talmevan.calculator.smart;

public final class TapeModel$$ExternalSyntheticBackportWithForwarding0 {
}
