// Stand-in for the old Google AdMob SDK's AdView: only the type, which DetailItemActivity declares.
package com.google.ads;

public class AdView {
}
