/*
 * A Robolectric shadow whose isSdkSandboxActivityIntent always returns false, so no intent is
 * treated as an SDK sandbox activity. isInAndroidSdk = false tells Robolectric that the shadowed
 * class is not part of the public SDK.
 */
package bps.search;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host-side fix: on SDK 35 LocalActivityManager.startActivity would ask this with a null context. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
