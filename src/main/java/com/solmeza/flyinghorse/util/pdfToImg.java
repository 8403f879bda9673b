/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.solmeza.flyinghorse.util;

public class pdfToImg{
}
