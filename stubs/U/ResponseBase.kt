// Stand-in for Play services' common.api.Response: holds one Result.
package U

import com.google.android.gms.common.api.Result

open class ResponseBase<T : Result> {
    @JvmField var result: T? = null
}
