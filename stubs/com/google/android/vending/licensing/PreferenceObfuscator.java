// Stand-in for the licensing library's PreferenceObfuscator: the app only names the type.
package com.google.android.vending.licensing;

public class PreferenceObfuscator {
}
