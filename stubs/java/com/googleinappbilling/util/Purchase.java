// Stand-in for a Google Play in-app purchase (the billing stand-in never makes one).
package com.googleinappbilling.util;

/**
 * Has none of Google's Purchase getters, such as getSku.
 */
public class Purchase {
}
