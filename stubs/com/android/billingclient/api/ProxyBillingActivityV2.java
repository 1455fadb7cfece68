// Stand-in for Play Billing's proxy activity: the receiver it reports the dialog's outcome to.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.ResultReceiver;

public class ProxyBillingActivityV2 extends Activity {
    public ResultReceiver G;
}
