package logging

import android.os.IBinder
import com.google.android.gms.common.internal.f_2
import com.google.android.gms.internal.base.zaa

/** The client of the telemetry logging service. */
class LoggingClient(service: LoggingService) : f_2(service)

/** The telemetry logging service's binder proxy. */
class LoggingService(remote: IBinder) : zaa(remote, "com.google.android.gms.common.internal.service.IClientTelemetryService")
