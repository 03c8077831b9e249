/*
 * Adds no members; it makes the inherited static formatting and validation helpers publicly
 * reachable.
 */
package com.garvatec.core.util;

public class EMMasterUtil extends EMFormatUtil {

}
