package com.welnoto.ischool.util.compresimage;

/**
 * Too little memory is left to decode or rotate an image.
 */
public class LowMemoryException extends Exception {
}
