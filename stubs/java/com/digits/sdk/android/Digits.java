/* Stand-in for Digits phone sign-in (com.digits.sdk.android, a sign-in service not served here): a Fabric kit. */
package com.digits.sdk.android;

import io.fabric.sdk.android.Kit;

public class Digits extends Kit {
}
