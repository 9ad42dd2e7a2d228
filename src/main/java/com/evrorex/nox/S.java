/*
 * Declares an Activity subclass that adds no members of its own.
 */
package com.evrorex.nox;

import android.app.Activity;

public class S extends Activity {}
