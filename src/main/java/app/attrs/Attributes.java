/*
 * Holds one fixed table of twelve int attribute ids, shared through a public static array that
 * callers index into.
 */
package app.attrs;

public abstract class Attributes
{
    public static final int[] attributeIds = new int[]{
            16842948,
            16842987,
            16842993,
            2130969145,
            2130969146,
            2130969147,
            2130969148,
            2130969149,
            2130969351,
            2130969738,
            2130969836,
            2130969857
    };
}
