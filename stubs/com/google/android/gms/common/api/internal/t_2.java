// Stand-in for Play services' RemoteCall: one call made on a connected client, completing a task.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

public interface t_2 {
    void accept(Object client, Object taskCompletionSource) throws RemoteException;
}
