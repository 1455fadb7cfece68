// Stand-in for Play services' merged client builder; kind 8 builds the SafetyNet client.
package N0

import com.google.android.gms.common.api.Api

class ApiClientBuilder(@JvmField val kind: Int) : Api.AbstractClientBuilder()
