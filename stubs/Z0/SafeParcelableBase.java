// Stand-in for Play services' AbstractSafeParcelable: a Parcelable whose subclasses write SafeParcel fields.
package Z0;

import android.os.Parcelable;

public abstract class SafeParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
